/*
 * Click handler for a row's shareButton. A click calls toggleFavorite with the item and that same
 * button, the one bindItemViewHolder passes to updateFavoriteStatus.
 */
package org.syroto.daily.fragment;

import android.view.View;

import org.syroto.daily.model.VideoItem;

class ShareClickListener  implements View.OnClickListener {
    final ImageListFragment fragment;
    final VideoItem item;
    final ImageViewHolder itemHolder;

    ShareClickListener(ImageListFragment fragment, VideoItem item, ImageViewHolder itemHolder) {
        this.fragment = fragment;
        this.item = item;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleFavorite(item, itemHolder.shareButton);
    }
}
