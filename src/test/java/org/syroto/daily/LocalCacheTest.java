/*
 * Checks the feed cache across two runs of MainActivity against the local test server. The first
 * run loads the image and cast feeds, scrolls each one to load a second page and expects ten rows.
 * The activity is then destroyed and the server stopped. The second run must show exactly the
 * first five ids of each feed, which can only come from what the first run saved.
 */
package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.syroto.daily.LocalApp.*;
import static org.syroto.daily.Screen.*;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.syroto.daily.fragment.CastListFragment;
import org.syroto.daily.fragment.FeedAdapter;
import org.syroto.daily.fragment.ImageListFragment;
import org.syroto.daily.server.DailyApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {

    /** The first five rows of the cast and image feeds are saved on pause and shown on the next start without the server. */
    @Test
    public void feedsShowTheirFirstFiveRowsFromTheLastRun() throws Exception {
        // Started before the activity, so the first run's feed requests have a server to reach.
        DailyApiServer server = server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = main.get();
        await(() -> rows(first, ImageListFragment.class) == 5 && rows(first, CastListFragment.class) == 5);
        // Scrolling far past the end makes each feed load more rows; going from five to ten rows
        // means one further load of five arrived.
        list(fragment(first, ImageListFragment.class)).scrollBy(0, 100000);
        list(fragment(first, CastListFragment.class)).scrollBy(0, 100000);
        await(() -> rows(first, ImageListFragment.class) == 10 && rows(first, CastListFragment.class) == 10);
        assertEquals("i12 i11 i10 i09 i08 i07 i06 i05 i04 i03", ids(first, ImageListFragment.class));
        assertEquals("c1-12 c1-11 c1-10 c1-09 c1-08 c1-07 c1-06 c1-05 c1-04 c1-03", ids(first, CastListFragment.class));
        // The activity goes through pause before it is destroyed. The server then stops so the
        // second run cannot fetch the rows again.
        main.pause().stop().destroy();
        server.stop();

        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity second = main.get();
        // Waits only for any rows and then checks the exact five ids, so a longer or shorter list
        // fails the assertions below.
        await(() -> rows(second, ImageListFragment.class) > 0 && rows(second, CastListFragment.class) > 0);
        assertEquals("i12 i11 i10 i09 i08", ids(second, ImageListFragment.class));
        assertEquals("c1-12 c1-11 c1-10 c1-09 c1-08", ids(second, CastListFragment.class));
        main.pause().stop().destroy();
    }

    /**
     * Joins the adapter's item ids with single spaces in row order, for example "i12 i11 i10" for
     * three rows.
     */
    private static String ids(MainActivity activity, Class<? extends Fragment> feed) {
        RecyclerView.Adapter<?> adapter = list(fragment(activity, feed)).getAdapter();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.append(i > 0 ? " " : "").append(((FeedAdapter) adapter).getItem(i).id);
        }
        return ids.toString();
    }
}
