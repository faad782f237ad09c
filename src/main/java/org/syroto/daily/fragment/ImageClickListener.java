/*
 * Click handler for a row's thumbnail image. Like the date text, it passes the item and its view
 * holder to openItemDetail, which reads the holder's adapter position when the click happens.
 */
package org.syroto.daily.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.syroto.daily.model.VideoItem;

class ImageClickListener  implements View.OnClickListener {
    final ImageListFragment fragment;
    final VideoItem item;
    final RecyclerView.ViewHolder holder;

    ImageClickListener(ImageListFragment fragment, VideoItem item, RecyclerView.ViewHolder holder) {
        this.fragment = fragment;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        fragment.openItemDetail(item, holder);
    }
}
