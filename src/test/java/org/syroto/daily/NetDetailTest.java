package org.syroto.daily;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.syroto.daily.Screen.*;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.syroto.daily.fragment.ImageListFragment;

/**
 * An image row opens the detail; a new comment shows on top of the first page of comments, a
 * comment takes a thumb-up, the next page loads at the bottom and an empty comment fails.
 */
@Config(qualifiers = "h800dp")
public class NetDetailTest extends NetCase {

    @Test
    public void imageDetailPostsThumbsUpAndPagesComments() {
        ImageListFragment feed = imageFeed();
        row(list(feed), 0, R.id.thumbnail).performClick();
        ImageDetailActivity detail = follow(feed.getActivity(), ImageDetailActivity.class);
        RecyclerView comments = detail.findViewById(R.id.rv);
        await(() -> comments.getAdapter().getItemCount() == 5);

        ((EditText) detail.findViewById(R.id.et_comment_input)).setText("Bright orange");
        detail.findViewById(R.id.ib_post_comment).performClick();
        await(() -> comments.getAdapter().getItemCount() == 6);
        assertEquals(8, server.commentCount("image", "i12"));
        TextView top = row(comments, 0, R.id.tv_content);
        TextView second = row(comments, 1, R.id.tv_content);
        assertEquals("Bright orange", top.getText().toString());
        assertEquals("Want more like this", second.getText().toString());

        row(comments, 1, R.id.tv_thumb_count).performClick();
        await(() -> server.commentThumbUp(7) == 1);
        assertEquals(1, server.commentThumbUp(7));

        List<String> notices = notices(comments.getAdapter());
        scrollDown(comments);
        assertEquals(8, comments.getAdapter().getItemCount());
        assertEquals(asList("inserted 6+2"), notices);

        detail.findViewById(R.id.ib_post_comment).performClick();
        assertToast(R.string.comment_submit_failed);
    }

    /** Comments that cannot load (the server has gone) leave the detail open with none shown. */
    @Test
    public void commentsThatCannotLoadLeaveTheDetailOpen() {
        ImageListFragment feed = imageFeed();
        row(list(feed), 0, R.id.thumbnail).performClick();
        server.stop();
        ImageDetailActivity detail = follow(feed.getActivity(), ImageDetailActivity.class);
        settle(500);
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    /** A comment posted on an image that had none shows once after the detail is stopped and started again. */
    @Test
    public void aNewCommentShowsOnceAfterReturning() {
        ImageListFragment feed = imageFeed();
        list(feed).scrollToPosition(3);
        await(() -> list(feed).findViewHolderForAdapterPosition(3) != null);
        row(list(feed), 3, R.id.thumbnail).performClick();
        ImageDetailActivity detail = follow(feed.getActivity(), ImageDetailActivity.class);
        RecyclerView comments = detail.findViewById(R.id.rv);
        settle(500);
        assertEquals(0, comments.getAdapter().getItemCount());
        ((EditText) detail.findViewById(R.id.et_comment_input)).setText("First one");
        detail.findViewById(R.id.ib_post_comment).performClick();
        await(() -> comments.getAdapter().getItemCount() == 1);

        controller(detail).pause().stop().restart().resume();
        settle(500);
        assertEquals(1, server.commentCount("image", "i09"));
        assertEquals(1, comments.getAdapter().getItemCount());
    }
}
