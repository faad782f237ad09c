/*
 * Holds the views of one cast row, looked up by id once per holder so that binding in
 * CastListFragment2 does not search the layout again, together with a reference to the fragment
 * that created it.
 */
package org.syroto.daily.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.syroto.daily.R;
import org.syroto.daily.view.VideoPlayController;

class CastViewHolder2 extends RecyclerView.ViewHolder {
    final TextView title;
    final TextView publishedDate;
    final TextView modifiedDate;
    final android.widget.ImageView thumbnail;
    /**
     * Play controller inside the row; CastListFragment2 binds it to each item and releases it when
     * the row is recycled.
     */
    final VideoPlayController videoPlayer;

    /**
     * CastListFragment2 uses the view_count and favorite_count views as the thumb-up and
     * thumb-down controls.
     */
    final TextView viewCount;
    final TextView favoriteCount;
    final LinearLayout actionLayout;
    final TextView commentCount;
    final ImageButton shareButton;
    final ImageButton moreButton;


    /**
     * Back-reference to the owning fragment, supplied by createItemViewHolder.
     */
    final CastListFragment2 fragment;

    public CastViewHolder2(CastListFragment2 fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;

        title = (TextView) itemView.findViewById(R.id.title);
        publishedDate = (TextView) itemView.findViewById(R.id.date_published);
        modifiedDate = (TextView) itemView.findViewById(R.id.date_modified);
        thumbnail = (android.widget.ImageView) itemView.findViewById(R.id.thumbnail);
        videoPlayer = (VideoPlayController) itemView.findViewById(R.id.video_play_controller);

        viewCount = (TextView) itemView.findViewById(R.id.view_count);
        favoriteCount = (TextView) itemView.findViewById(R.id.favorite_count);
        actionLayout = (LinearLayout) itemView.findViewById(R.id.layout_action);
        commentCount = (TextView) itemView.findViewById(R.id.comment_count);
        shareButton = (ImageButton) itemView.findViewById(R.id.btn_share);
        moreButton = (ImageButton) itemView.findViewById(R.id.btn_more);
    }

}
