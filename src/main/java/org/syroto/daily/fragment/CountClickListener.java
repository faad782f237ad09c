/*
 * Click handler for a row's subtitleText, which shows the thumbDown count. A click passes the item
 * and that same text view to the fragment's thumbDown.
 */
package org.syroto.daily.fragment;

import android.view.View;

import org.syroto.daily.model.VideoItem;

class CountClickListener  implements View.OnClickListener {
    final ImageListFragment fragment;
    final VideoItem item;
    final ImageViewHolder itemHolder;

    CountClickListener(ImageListFragment fragment, VideoItem item, ImageViewHolder itemHolder) {
        this.fragment = fragment;
        this.item = item;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        fragment.thumbDown(item, itemHolder.subtitleText);
    }
}
