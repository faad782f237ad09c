package org.syroto.daily;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.syroto.daily.Screen.*;

import android.app.SearchManager;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.syroto.daily.fragment.CastListFragment;
import org.syroto.daily.fragment.CastListFragment2;
import org.syroto.daily.fragment.CastTabFragment;
import org.syroto.daily.fragment.ImageListFragment;

/** The cast categories, a category's feed, search and the image feed, against the stand-in. */
public class NetFeedsTest extends NetCase {

    /** A refused category load leaves no tab, toasts and offers refresh; refresh then shows the tabs. */
    @Test
    public void categoriesLoadIntoTabsAndAFailedLoadOffersRefresh() {
        System.setProperty("daily.api.url", server.baseUrl() + "wrong/");
        MainActivity activity = launch(MainActivity.class, null);
        TabLayout tabs = fragment(activity, CastTabFragment.class).getView().findViewById(R.id.tab_layout);
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        await(() -> menu.findItem(R.id.action_refresh).isVisible());
        assertTrue(menu.findItem(R.id.action_refresh).isVisible());
        assertEquals(0, tabs.getTabCount());
        assertToast(R.string.msg_cast_load_failed);

        System.setProperty("daily.api.url", server.baseUrl());
        menu.performIdentifierAction(R.id.action_refresh, 0);
        await(() -> tabs.getTabCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(asList("Funny", "Music", "Sports", "Games", "Travel", "Food", "Pets", "Science"), names);
        assertFalse(menu.findItem(R.id.action_refresh).isVisible());
    }

    /** The first tab's feed: newest five, a pull finds nothing newer, the bottom brings older ones. */
    @Test
    public void castFeedRefreshesAndLoadsOlderItems() throws Exception {
        CastListFragment feed = firstCastFeed();
        pull(feed);
        assertToast(R.string.refresh_feed_404);
        scrollDown(list(feed));
        assertEquals(asList("c1-12", "c1-11", "c1-10", "c1-09", "c1-08", "c1-07", "c1-06", "c1-05", "c1-04",
                "c1-03"), ids(feed));
    }

    /** A search shows the matching casts, newest first, and loads more at the bottom; the list is told of each insert. */
    @Test
    public void searchShowsMatchingCastsAndLoadsMore() {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "morning");
        CastListFragment2 results;
        List<String> notices;
        synchronized (server) { // the stand-in answers once the list's notices are recorded
            results = fragment(launch(MainActivity.class, search), CastListFragment2.class);
            notices = notices(list(results).getAdapter());
        }
        await(() -> ids(results).size() == 5);
        assertTrue(list(results).isShown());
        scrollDown(list(results));
        assertEquals(asList("c8-01", "c7-01", "c6-01", "c5-01", "c4-01", "c3-01", "c2-01", "c1-01"), ids(results));
        assertEquals(asList("inserted 0+5", "inserted 5+3"), notices);
    }

    /** The image tab: newest five, a pull finds nothing newer, the bottom brings older ones. */
    @Test
    public void imageFeedRefreshesAndLoadsOlderItems() throws Exception {
        ImageListFragment feed = imageFeed();
        pull(feed);
        assertToast(R.string.refresh_feed_404);
        scrollDown(list(feed));
        assertEquals(asList("i12", "i11", "i10", "i09", "i08", "i07", "i06", "i05", "i04", "i03"), ids(feed));
    }
}
