/*
 * Click handler for a row's titleText, which shows the thumbUp count. A click passes the item and
 * that same text view to the fragment's thumbUp.
 */
package org.syroto.daily.fragment;

import android.view.View;

import org.syroto.daily.model.VideoItem;

class TitleClickListener  implements View.OnClickListener {
    final ImageListFragment fragment;
    final VideoItem item;
    final ImageViewHolder holder;

    TitleClickListener(ImageListFragment fragment, VideoItem item, ImageViewHolder holder) {
        this.fragment = fragment;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        fragment.thumbUp(item, holder.titleText);
    }
}
