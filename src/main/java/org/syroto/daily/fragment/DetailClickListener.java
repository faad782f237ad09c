/*
 * Click handler for a row's dateText, which shows the title. It hands the item and its view holder
 * to openItemDetail, which reads the holder's current adapter position when the click happens.
 */
package org.syroto.daily.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.syroto.daily.model.VideoItem;

class DetailClickListener  implements View.OnClickListener {
    final ImageListFragment fragment;
    final VideoItem item;
    final RecyclerView.ViewHolder holder;

    DetailClickListener(ImageListFragment fragment, VideoItem item, RecyclerView.ViewHolder holder) {
        this.fragment = fragment;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        fragment.openItemDetail(item, holder);
    }
}
