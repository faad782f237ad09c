/*
 * Provides the per-item actions that feed rows use: voting on items, thumbing up comments,
 * sharing, and adding or removing favorites. Item votes are stored in the default
 * SharedPreferences under "thumb_v1:" plus the item id as a VoteType name. Because both directions
 * share that key, one stored vote blocks any further vote on that item, and restoreThumbState
 * reads the same key to draw the buttons. Favorite state lives in the button's tag. The button is
 * disabled while a background task runs, and the handle methods re-enable it and update the tag.
 * Each action also passes the item's category, id and title with an event name to
 * com.umeng.a.b_2.a.
 */
package org.syroto.daily.fragment;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import timber.log.Timber;

import java.util.HashMap;
import java.util.Map;

import org.syroto.daily.media.VoteType;
import org.syroto.daily.model.Comment;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.task.DeleteListener;
import org.syroto.daily.task.FavoriteCheckTask;
import org.syroto.daily.task.FavoriteDeleteTask;
import org.syroto.daily.task.FavoriteInsertCallback;
import org.syroto.daily.task.FavoriteInsertTask;
import org.syroto.daily.task.ThumbUpTask;
import org.syroto.daily.task.VoteTask;

public class ItemActionFragment extends Fragment {

    /**
     * Runs as the FavoriteDeleteTask callback. The button is re-enabled on every outcome because
     * toggleFavorite disabled it before starting the task.
     * Toasts take the button's context, which stays valid after the fragment has left its activity.
     */
    private void handleRemoveFavoriteResult(boolean result, ImageButton button) {
        Timber.d("onRemoveFavoriteComplete[result=%s]", result);
        button.setEnabled(true);
        if (result) {
            button.setImageResource(2130837584);
            // Setting the tag to false makes the next toggleFavorite run an insert.
            button.setTag(false);
        } else {
            Toast.makeText(button.getContext(), 2131165254, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs as the FavoriteInsertTask callback and re-enables the button that toggleFavorite
     * disabled. On success the tag becomes true, so the next tap deletes. On failure the tag stays
     * false and the toast depends on whether the task reported a conflict.
     */
    private void handleAddFavoriteResult(boolean result, boolean conflicted, ImageButton button) {
        Timber.d("onAddFavoriteComplete[result=%s,conflict=%s]", result, conflicted);
        button.setEnabled(true);
        if (result) {
            button.setImageResource(2130837585);
            button.setTag(true);
        } else {
            if (conflicted) {
                Toast.makeText(button.getContext(), 2131165212, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(button.getContext(), 2131165211, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Raises the count and swaps the drawable at once, before ThumbUpTask finishes. It records a
     * boolean under a "comment:" prefixed key, kept apart from the item vote keys that
     * restoreThumbState reads.
     */
    protected void markCommentThumbUp(Comment comment, TextView textView) {
        comment.thumbUp++;
        textView.setCompoundDrawablesWithIntrinsicBounds(2130837580, 0, 0, 0);
        textView.setText(String.valueOf(comment.thumbUp));
        // The application context is handed to the task so the task does not hold on to the
        // activity.
        new ThumbUpTask(getActivity().getApplicationContext()).execute(comment.id);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String thumbState = "comment:thumb_v1:" + comment.id;
        settings.edit().putBoolean(thumbState, true).apply();
    }

    protected void shareItem(VideoItem item) {
        Timber.d("onShareDailyItem[item=%s]", item);
        // The dialog is shown through the activity's support fragment manager with a fixed tag.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        ShareDialogFragment fragment = ShareDialogFragment.newInstance(item);
        fragment.show(fm, "ShareDialogFragment");
        Map<String, String> parameters = new HashMap<>();
        parameters.put("category", item.getCategory());
        parameters.put("vid", item.id);
        parameters.put("title", item.title);
        com.umeng.a.b_2.a(getActivity(), "item_share_click", parameters);
    }

    protected void updateFavoriteStatus(VideoItem item, ImageButton button) {
        // Casting to Object[] makes the array itself the varargs argument, so the task receives
        // the item as its only parameter.
        new FavoriteCheckTask(getActivity().getApplicationContext(), button).execute((Object[]) new VideoItem[] {item});
    }

    /**
     * Both drawables are set on every call, including the branch with no stored vote, because
     * recycled rows would otherwise keep the icons of the item bound to them before.
     */
    protected void restoreThumbState(VideoItem item, TextView ivThumbUp, TextView ivThumbDown) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String thumbState = "thumb_v1:" + item.id;
        String value = settings.getString(thumbState, null);
        if (null != value) {
            VoteType voteType = VoteType.valueOf(value);
            switch (voteType) {
                case UP:
                    ivThumbUp.setCompoundDrawablesWithIntrinsicBounds(2130837580, 0, 0, 0);
                    ivThumbDown.setCompoundDrawablesWithIntrinsicBounds(2130837577, 0, 0, 0);
                    break;
                case DOWN:
                    ivThumbDown.setCompoundDrawablesWithIntrinsicBounds(2130837578, 0, 0, 0);
                    ivThumbUp.setCompoundDrawablesWithIntrinsicBounds(2130837579, 0, 0, 0);
                    break;
            }
        } else {
            ivThumbUp.setCompoundDrawablesWithIntrinsicBounds(2130837579, 0, 0, 0);
            ivThumbDown.setCompoundDrawablesWithIntrinsicBounds(2130837577, 0, 0, 0);
        }
    }

    /**
     * Returns true when the vote is counted and false when a vote for this item is already stored.
     * For example, an item with 7 up-votes and no stored value shows 8, sends a VoteTask and
     * stores "UP". A second tap finds "UP", shows a toast and returns false.
     */
    protected boolean thumbUp(VideoItem item, TextView textView) {
        boolean result = true;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("category", item.getCategory());
        parameters.put("vid", item.id);
        parameters.put("title", item.title);
        com.umeng.a.b_2.a(getActivity(), "item_thumb_up_click", parameters);
        String thumbState = "thumb_v1:" + item.id;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String value = settings.getString(thumbState, null);
        // Only one vote per item is allowed; an earlier vote is remembered in the preferences.
        if (null == value) {
            item.thumbUp++;
            textView.setCompoundDrawablesWithIntrinsicBounds(2130837580, 0, 0, 0);
            textView.setText(String.valueOf(item.thumbUp));
            // The count and icon change before the server call returns, and the stored value is
            // written whatever the task's outcome.
            new VoteTask(getActivity().getApplicationContext(), VoteType.UP, item.getCategory()).execute(item.id);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(thumbState, VoteType.UP.name());
            editor.apply();
        } else {
            VoteType voteType = VoteType.valueOf(value);
            // The toast depends on the direction of the earlier vote, not the one just attempted.
            Toast.makeText(getActivity(), voteType == VoteType.UP ? 2131165214 : 2131165213, Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    /**
     * The button stays disabled until the insert or delete callback runs, so repeated taps cannot
     * start overlapping tasks.
     */
    protected void toggleFavorite(VideoItem item, ImageButton button) {
        button.setEnabled(false);
        // The button's tag holds whether the item is already a favorite.
        Boolean isFavorite = (Boolean) button.getTag();
        // A button with no tag yet counts as not a favorite, so the first tap inserts.
        isFavorite = isFavorite == null ? false : isFavorite;
        if (!isFavorite) {
            new FavoriteInsertTask(getActivity().getApplicationContext(), button, new FavoriteInsertCallback() {
                @Override
                public void onResult(Boolean result, boolean conflicted, ImageButton button) {
                    handleAddFavoriteResult(result, conflicted, button);
                }
            }).execute((Object[]) new VideoItem[] {item});
            Map<String, String> parameters = new HashMap<>();
            parameters.put("category", item.getCategory());
            parameters.put("vid", item.id);
            parameters.put("title", item.title);
            com.umeng.a.b_2.a(getActivity(), "item_add_favorite_click", parameters);
        } else {
            new FavoriteDeleteTask(getActivity().getApplicationContext(), button, new DeleteListener() {
                @Override
                public void onDeleteResult(Boolean result, ImageButton button) {
                    handleRemoveFavoriteResult(result, button);
                }
            }).execute(item);
            Map<String, String> parameters = new HashMap<>();
            parameters.put("category", item.getCategory());
            parameters.put("vid", item.id);
            parameters.put("title", item.title);
            com.umeng.a.b_2.a(getActivity(), "item_remove_favorite_click", parameters);
        }
    }

    /**
     * Mirrors thumbUp but raises thumbDown and stores "DOWN" under the same key, so an earlier
     * up-vote also blocks a down-vote.
     */
    protected boolean thumbDown(VideoItem item, TextView textView) {
        boolean result = true;
        Map<String, String> parameters = new HashMap<>();
        parameters.put("category", item.getCategory());
        parameters.put("vid", item.id);
        parameters.put("title", item.title);
        com.umeng.a.b_2.a(getActivity(), "item_thumb_down_click", parameters);
        String thumbState = "thumb_v1:" + item.id;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String value = settings.getString(thumbState, null);
        if (null == value) {
            item.thumbDown++;
            textView.setCompoundDrawablesWithIntrinsicBounds(2130837578, 0, 0, 0);
            textView.setText(String.valueOf(item.thumbDown));
            new VoteTask(getActivity().getApplicationContext(), VoteType.DOWN, item.getCategory()).execute(item.id);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(thumbState, VoteType.DOWN.name());
            editor.apply();
        } else {
            VoteType voteType = VoteType.valueOf(value);
            Toast.makeText(getActivity(), voteType == VoteType.UP ? 2131165214 : 2131165213, Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }
}
