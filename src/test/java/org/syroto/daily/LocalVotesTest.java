/*
 * Checks that each feed item takes one vote wherever it is cast, in a feed row, in image detail
 * while the feed is stopped, and in the favorites tab, and that the server's counts and the shown
 * vote state carry over into a new MainActivity. The event bus is cleared before the test and its
 * sticky events removed after, so no event left over from another test reaches these screens.
 */
package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.syroto.daily.LocalApp.*;
import static org.syroto.daily.Screen.*;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.syroto.daily.fragment.FavoriteListFragment;
import org.syroto.daily.fragment.ImageListFragment;
import org.syroto.daily.model.ImageItem;
import org.syroto.daily.server.DailyApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocalVotesTest {
    private DailyApiServer server;

    @Before
    public void clearEvents() throws Exception {
        clearBus();
    }

    @After
    public void stopServer() {
        // No null check: the single test always starts the server first.
        server.stop();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** One vote an item in the feed, in image detail (reaching the stopped feed) and in favorites. */
    @Test
    public void votesOncePerItemEverywhere() throws Exception {
        server = server();
        ImageItem favorite = new ImageItem();
        favorite.id = "i10";
        favorite.thumbUp = 19;
        // Seeded with 19 up votes, so one up tap from its favorites row should bring the server's
        // count to 20.
        saveFavorite(favorite, "2024-01-01 00:00:00");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        await(() -> rows(activity, ImageListFragment.class) == 5);
        RecyclerView images = list(fragment(activity, ImageListFragment.class));
        // In feed rows the title and subtitle views are the up and down counts.
        TextView up = row(images, 0, R.id.title);
        TextView down = row(images, 0, R.id.subtitle);
        assertEquals("1 5", up.getText() + " " + down.getText());
        up.performClick();
        assertEquals("2", up.getText());
        assertEquals(0x7f02004c, left(up));
        // After the up vote, both a down vote and a second up vote are refused with a toast and
        // leave the counts at 2 and 5.
        down.performClick();
        up.performClick();
        assertEquals(activity.getString(0x7f07001e), ShadowToast.getTextOfLatestToast());
        assertEquals("2 5", up.getText() + " " + down.getText());
        assertEquals(0x7f020049, left(down));

        row(images, 1, R.id.thumbnail).performClick();
        Intent detailIntent = delivered(shadowOf(activity).getNextStartedActivity());
        main.pause().stop();
        ActivityController<ImageDetailActivity> detail = Robolectric.buildActivity(ImageDetailActivity.class, detailIntent).setup();
        TextView detailDown = detail.get().findViewById(R.id.tv_vote_down);
        // Row 1's item gets its down vote here while the feed is stopped; on resume the feed row
        // is expected to show 8 too.
        detailDown.performClick();
        assertEquals("8", detailDown.getText());
        detail.pause().stop().destroy();
        main.restart().resume();
        // The update reaches the resumed feed row later, so it is awaited before the check.
        await(() -> "8".contentEquals(((TextView) row(images, 1, R.id.subtitle)).getText()));
        assertEquals("8", ((TextView) row(images, 1, R.id.subtitle)).getText());

        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(2);
        await(() -> rows(activity, FavoriteListFragment.class) == 1);
        RecyclerView favorites = list(fragment(activity, FavoriteListFragment.class));
        ((TextView) row(favorites, 0, R.id.up_count)).performClick();
        await(() -> server.thumbUp("image", "i10") == 20);
        // Server counts per item: up on i12 from row 0, down on i11 from detail, up on i10 from
        // favorites.
        assertEquals("2 8 20", server.thumbUp("image", "i12") + " " + server.thumbDown("image", "i11") + " " + server.thumbUp("image", "i10"));
        main.pause().stop().destroy();

        // A fresh MainActivity must read vote state again: row 0 still shows the same left
        // drawable as right after its vote, and the favorite shows its count of 20.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity second = main.get();
        ((ViewPager) second.findViewById(R.id.main_pager)).setCurrentItem(2);
        await(() -> rows(second, ImageListFragment.class) == 5 && rows(second, FavoriteListFragment.class) == 1);
        assertEquals(0x7f02004c, left(row(list(fragment(second, ImageListFragment.class)), 0, R.id.title)));
        TextView favoriteUp = row(list(fragment(second, FavoriteListFragment.class)), 0, R.id.up_count);
        assertEquals("20", favoriteUp.getText());
        assertEquals(0x7f02004c, left(favoriteUp));
        main.pause().stop().destroy();
    }
}
