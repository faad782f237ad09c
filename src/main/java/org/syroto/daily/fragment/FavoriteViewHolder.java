/*
 * Keeps the child views of one favorite row, each looked up once by id when the holder is created.
 * bindItemViewHolder can then set text, the thumbnail and click listeners on recycled rows without
 * searching the view tree again. The owning fragment is stored alongside them.
 */
package org.syroto.daily.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.syroto.daily.R;

class FavoriteViewHolder extends RecyclerView.ViewHolder {
    final FavoriteListFragment owner;
    final ImageView thumbnail;
    final TextView upCount;
    final TextView downCount;
    final TextView title;
    final ImageButton downButton;
    final ImageButton removeButton;

    public FavoriteViewHolder(FavoriteListFragment owner, View itemView) {
        super(itemView);
        this.owner = owner;
        thumbnail = (ImageView) itemView.findViewById(R.id.image_view);
        upCount = (TextView) itemView.findViewById(R.id.up_count);
        downCount = (TextView) itemView.findViewById(R.id.down_count);
        title = (TextView) itemView.findViewById(R.id.title);
        downButton = (ImageButton) itemView.findViewById(R.id.btn_down);
        removeButton = (ImageButton) itemView.findViewById(R.id.btn_remove);
    }
}
