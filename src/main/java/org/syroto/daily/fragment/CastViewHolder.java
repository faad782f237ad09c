/*
 * Holds the child views of one cast row, looked up once in the constructor so each bind sets text,
 * images and listeners without searching again. The IDs come from the listitem_cast_video_list
 * layout that CastListFragment.createItemViewHolder inflates, and a view missing from that layout
 * leaves its field null.
 */
package org.syroto.daily.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.syroto.daily.R;
import org.syroto.daily.view.VideoPlayController;

class CastViewHolder extends RecyclerView.ViewHolder {
    final TextView titleView, dateView, viewCountView,
            likeCountView, dislikeCountView, commentCountView;
    final ImageView thumbnailView;
    final ImageButton favoriteButton, moreButton;
    final LinearLayout actionsLayout;
    final CastListFragment owner;
    final VideoPlayController playerView;

    public CastViewHolder(CastListFragment fragment, View itemView) {
        super(itemView);
        this.owner = fragment;
        titleView = (TextView) itemView.findViewById(R.id.titleView);
        dateView = (TextView) itemView.findViewById(R.id.dateView);
        // viewCountView is bound to R.id.videoDuration and shows the formatted duration.
        viewCountView = (TextView) itemView.findViewById(R.id.videoDuration);
        thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnailView);
        // The fragment's RecyclerListener releases this player whenever the holder is recycled.
        playerView = (VideoPlayController) itemView.findViewById(R.id.castPlayController);

        likeCountView = (TextView) itemView.findViewById(R.id.likeCountView);
        dislikeCountView = (TextView) itemView.findViewById(R.id.dislikeCountView);
        actionsLayout = (LinearLayout) itemView.findViewById(R.id.actionsLayout);
        commentCountView = (TextView) itemView.findViewById(R.id.commentCountView);
        favoriteButton = (ImageButton) itemView.findViewById(R.id.favoriteButton);
        moreButton = (ImageButton) itemView.findViewById(R.id.moreButton);
    }
}
