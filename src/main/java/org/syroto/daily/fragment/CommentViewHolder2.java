/*
 * Holds one comment row's text views, found once when the holder is created, so that
 * CommentAdapter2 can fill and reuse them without searching the layout on each bind.
 */
package org.syroto.daily.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.syroto.daily.R;

/**
 * Recycler View holder class
 *
 */
public class CommentViewHolder2 extends RecyclerView.ViewHolder {

    final ImageDetailFragment fragment;

    final TextView nameView;
    final TextView timeView;
    final TextView contentView;
    final TextView thumbCountView;

    public CommentViewHolder2(final ImageDetailFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;

        // This works only if the item_comment layout has all four ids. A missing id leaves that
        // field null.
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        thumbCountView = (TextView) itemView.findViewById(R.id.tv_thumb_count);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
    }
}
