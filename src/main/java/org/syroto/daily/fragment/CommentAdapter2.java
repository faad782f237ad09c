/*
 * Shows a list of comments in a RecyclerView, filling each row with the commenter's name, time,
 * text and thumb-up count. The hosting ImageDetailFragment appends pages through addComments and
 * puts new posts first through prependComment. Neither method notifies the view, so the caller
 * must call the matching notify method afterwards. A tap on a row's thumb count is passed back to
 * the fragment.
 */
package org.syroto.daily.fragment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.syroto.daily.R;
import org.syroto.daily.model.Comment;

/**
 * Adapts from Comment object to Recycler view item.
 *
 */
public class CommentAdapter2 extends RecyclerView.Adapter {

    /**
     * Row order: index 0 is the top row. getItemCount and getComment read this list, so there is
     * no header row.
     */
    private List<Comment> comments = new LinkedList<>();

    final ImageDetailFragment fragment;

    public CommentAdapter2(final ImageDetailFragment fragment) {
        super();
        this.fragment = fragment;
    }

    private void bindComment(RecyclerView.ViewHolder holder, int position) {
        Timber.d("bindViewHolderComment[position=%s]", position);

        // The created value is treated as epoch milliseconds. It is formatted in the device time
        // zone as a pattern like "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        final Comment comment = getComment(position);
        final CommentViewHolder2 vh = (CommentViewHolder2) holder;
        vh.nameView.setText(comment.nickname);
        vh.timeView.setText(sdf.format(new Date(comment.created)));
        vh.contentView.setText(comment.content);

        vh.thumbCountView.setText(String.valueOf(comment.thumbUp));

        // The key is per comment id, so id 42 reads "comment:thumb_v1:42". A stored true shows the
        // orange icon, and a missing key counts as false.
        String key = "comment:thumb_v1:" + comment.id;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        if (sp.getBoolean(key, false)) {
            vh.thumbCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up_orange, 0, 0, 0);
        } else {
            vh.thumbCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_thumb_up, 0, 0, 0);
        }

        // Each bind sets a new listener on the recycled view and replaces the old one, so a tap
        // always refers to the comment bound now.
        vh.thumbCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.markCommentThumbUp(comment, vh.thumbCountView);
            }
        });
    }

    public Comment getComment(int index) {
        return comments.get(index);
    }

    public void addComments(List<Comment> comments) {
        if (comments != null) {
            this.comments.addAll(comments);
        }
    }

    public void prependComment(Comment comment) {
        if (comment != null) {
            comments.add(0, comment);
        }
    }

    @Override
    public int getItemCount() {
        return this.comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        Timber.d("onCreateViewHolder[viewType=%s]", viewType);

        View v = inflater.inflate(R.layout.item_comment, parent, false);
        // The fragment goes into every holder along with the inflated row. The row is inflated
        // without being attached, and the RecyclerView attaches it itself.
        return new CommentViewHolder2(fragment, v);
    }

}
