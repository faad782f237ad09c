/*
 * Click handler for a row's menu button. A click asks the fragment to share the item through
 * shareItem; no view holder is needed because only the item is used.
 */
package org.syroto.daily.fragment;

import android.view.View;

import org.syroto.daily.model.VideoItem;

class ItemActionClickListener  implements View.OnClickListener {
    final ImageListFragment fragment;
    final VideoItem item;

    ItemActionClickListener(ImageListFragment fragment, VideoItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        fragment.shareItem(item);
    }
}
