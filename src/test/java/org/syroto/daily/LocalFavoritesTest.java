/*
 * Robolectric tests of favorites: starring items from image feed rows and from image detail, the
 * toast for an item already saved, the favorites tab with its paging, unstarring and opening, and
 * the three favorite tasks called directly. Tests seed the store with saveFavorite at fixed saved
 * times, drive activities through ActivityController lifecycles and poll with await until
 * background work reaches the views. A star keeps its favorite state as a Boolean tag, null until
 * its check returns, and many waits read that tag.
 */
package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.syroto.daily.LocalApp.*;
import static org.syroto.daily.Screen.*;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.syroto.daily.fragment.FavoriteListFragment;
import org.syroto.daily.fragment.FeedAdapter;
import org.syroto.daily.fragment.ImageListFragment;
import org.syroto.daily.media.LoadMode;
import org.syroto.daily.model.CastItem;
import org.syroto.daily.model.ImageItem;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.server.DailyApiServer;
import org.syroto.daily.task.FavoriteCheckTask;
import org.syroto.daily.task.FavoriteInsertTask;
import org.syroto.daily.task.FavoriteLoadTask;

@RunWith(RobolectricTestRunner.class)
public class LocalFavoritesTest {
    /**
     * Stays null in the task test, which starts no server; stopServer checks for that.
     */
    private DailyApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Star in a feed row and in detail, duplicate toast, the favorites tab with paging, open, remove. */
    @Test
    public void starsListAndOpenFavorites() throws Exception {
        server = server();
        // Twenty-one favorites old0 to old20 are saved one second apart, so old20 is newest and
        // old0 oldest, with even numbers casts and odd ones images; with the two items starred
        // later that makes 23, three beyond the first page of 20.
        for (int i = 0; i <= 20; i++) {
            VideoItem old = i % 2 == 0 ? new CastItem() : new ImageItem();
            old.id = "old" + i;
            saveFavorite(old, String.format("2024-01-01 00:00:%02d", i));
        }
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        await(() -> rows(activity, ImageListFragment.class) == 5);
        RecyclerView images = list(fragment(activity, ImageListFragment.class));
        ImageButton star = row(images, 0, R.id.share_btn);
        assertEquals(false, star.getTag());
        star.performClick();
        // The tag turns TRUE only once the insert has finished in the background, so the click
        // alone is not enough to assert on.
        await(() -> Boolean.TRUE.equals(star.getTag()));
        assertEquals(0x7f020051, res(star.getDrawable()));

        // a second add of the same item: row 1 was bound before its item was added in detail
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // The wait to the next whole second just above puts this save in a later second than row
        // 0's, so the two are not tied and i11 sorts first on the favorites tab.
        row(images, 1, R.id.thumbnail).performClick();
        Intent detailIntent = delivered(shadowOf(activity).getNextStartedActivity());
        // The feed is only stopped, not destroyed, and is later restarted with the same row views.
        main.pause().stop();
        ActivityController<ImageDetailActivity> detail = Robolectric.buildActivity(ImageDetailActivity.class, detailIntent).setup();
        ImageButton detailStar = detail.get().findViewById(R.id.ib_vote);
        await(() -> detailStar.getTag() != null);
        detailStar.performClick();
        await(() -> Boolean.TRUE.equals(detailStar.getTag()));
        detail.pause().stop().destroy();
        main.restart().resume();
        // Row 1 still shows its unstarred state, so this tap tries a second insert of the same
        // item and is expected to fail as a duplicate.
        row(images, 1, R.id.share_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The same string is expected in the next test, where the item was also saved before the
        // tap.
        assertEquals(activity.getString(0x7f07001c), ShadowToast.getTextOfLatestToast());

        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(2);
        // Pager page 2 is the favorites tab; its first load holds 20 of the 23 favorites.
        await(() -> rows(activity, FavoriteListFragment.class) == 20);
        RecyclerView favorites = list(fragment(activity, FavoriteListFragment.class));
        FeedAdapter adapter = (FeedAdapter) favorites.getAdapter();
        // Newest first: i11 from detail, then i12 from the feed row, then old20, the newest seeded
        // item.
        assertEquals("i11 i12 old20", adapter.getItem(0).id + " " + adapter.getItem(1).id + " " + adapter.getItem(2).id);
        ImageButton favoriteStar = row(favorites, 0, R.id.btn_down);
        await(() -> favoriteStar.getTag() != null);
        assertEquals(0x7f020051, res(favoriteStar.getDrawable()));
        favoriteStar.performClick();
        await(() -> Boolean.FALSE.equals(favoriteStar.getTag()));
        assertEquals(0x7f020050, res(favoriteStar.getDrawable()));
        // The unstarred row stays in the list, still showing i11.
        TextView title = row(favorites, 0, R.id.title);
        assertEquals("Tiny picture 11", title.getText().toString());
        title.performClick();
        assertEquals(ImageDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Scrolling to the end loads the older page, old2, old1 and old0: 20 plus 3 gives 23, with
        // the unstarred i11 still counted.
        favorites.scrollBy(0, 100000);
        await(() -> adapter.getItemCount() == 23);
        assertEquals("old0", adapter.getItem(22).id);
        favorites.scrollToPosition(22);
        await(() -> favorites.findViewHolderForAdapterPosition(22) != null);
        // old0 has an even number, so it was saved as a CastItem and opens cast detail rather than
        // image detail.
        row(favorites, 22, R.id.image_view).performClick();
        assertEquals(CastDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        main.pause().stop().destroy();
    }

    /** A star tapped just before its screen is left still reports the failure: the item was already a favorite. */
    @Test
    public void aFailedStarIsReportedAfterTheScreenIsLeft() throws Exception {
        server = server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> rows(main.get(), ImageListFragment.class) == 5);
        RecyclerView images = list(fragment(main.get(), ImageListFragment.class));
        ImageButton star = row(images, 0, R.id.share_btn);
        await(() -> star.getTag() != null);
        // Saves row 0's item directly in the store, so the star still says not favorite and the
        // tap's insert will meet a duplicate.
        saveFavorite(((FeedAdapter) images.getAdapter()).getItem(0), "2024-01-01 00:00:00");
        CountDownLatch gate = new CountDownLatch(1); // holds the app's tasks until the screen has gone
        // The blocking job is queued first, so tasks submitted to the same serial executor after
        // it, as the tap's insert is expected to be, start only once the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        star.performClick();
        main.pause().stop().destroy();
        gate.countDown();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.get().getString(0x7f07001c), ShadowToast.getTextOfLatestToast());
    }

    /**
     * FavoriteLoadTask pages by saved time: LOAD older than it, REFRESH newer, newest first, at most 20; a batch insert
     * with a duplicate; a check that fails (here, of no item) shows the star as not a favorite.
     */
    @Test
    public void favoriteTasksPageBySavedTimeAndReportDuplicates() throws Exception {
        for (int i = 0; i < 25; i++) {
            ImageItem item = new ImageItem();
            item.id = "f" + i;
            saveFavorite(item, String.format("2024-01-01 00:00:%02d", i));
        }
        long t22 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-01 00:00:22").getTime();
        List<VideoItem> older = load(LoadMode.LOAD, t22);
        // LOAD takes items older than f22, newest first, capped at 20: f21 down to f2.
        assertEquals("20 f21 f2", ids(older));
        // modified is the saved time in milliseconds: f21 was saved one second before f22.
        assertEquals(t22 - 1000, older.get(0).modified);
        // REFRESH from f2's time finds the 22 newer items f3 to f24 and keeps the newest 20, f24
        // down to f5.
        assertEquals("20 f24 f5", ids(load(LoadMode.REFRESH, t22 - 20000)));

        ImageItem added = new ImageItem();
        added.id = "new";
        ImageItem again = new ImageItem();
        again.id = "f3";
        Object[] result = new Object[2];
        new FavoriteInsertTask(RuntimeEnvironment.getApplication(), null, (ok, duplicate, button) -> {
            result[0] = ok;
            result[1] = duplicate;
        }).execute((Object[]) new VideoItem[] {added, again}).get();
        shadowOf(Looper.getMainLooper()).idle();
        // One item of the batch was already saved, so the callback reports no success with
        // duplicate set; the next load shows that new was still inserted.
        assertEquals("[false, true]", Arrays.toString(result));
        // Now 23 items are newer than f2: new, saved last, comes first, and the cap of 20 ends at
        // f6.
        assertEquals("20 new f6", ids(load(LoadMode.REFRESH, t22 - 20000)));

        ImageButton star = new ImageButton(RuntimeEnvironment.getApplication());
        new FavoriteCheckTask(RuntimeEnvironment.getApplication(), star).execute((Object[]) new VideoItem[0]).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, star.getTag());
    }

    private static List<VideoItem> load(LoadMode mode, long time) throws Exception {
        List<List<VideoItem>> out = new ArrayList<>();
        // get waits only for the background part; the listener runs on the main thread, hence the
        // idle below before the list is read.
        new FavoriteLoadTask(RuntimeEnvironment.getApplication(), mode, false, (items, m, append) -> out.add(items)).execute(time).get();
        shadowOf(Looper.getMainLooper()).idle();
        return out.get(0);
    }

    /** size, first id and last id */
    private static String ids(List<VideoItem> items) {
        return items.size() + " " + items.get(0).id + " " + items.get(items.size() - 1).id;
    }
}
