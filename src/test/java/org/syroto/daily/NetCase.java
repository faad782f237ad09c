package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.syroto.daily.Screen.*;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.syroto.daily.fragment.CastListFragment;
import org.syroto.daily.fragment.FeedAdapter;
import org.syroto.daily.fragment.ImageListFragment;
import org.syroto.daily.server.DailyApiServer;

/** Base of the Net* tests: a daily API stand-in per test, the activities started, the feeds' rows. */
@RunWith(RobolectricTestRunner.class)
public abstract class NetCase {
    protected DailyApiServer server;
    private final Deque<ActivityController<?>> started = new ArrayDeque<>();

    @Before
    public void startServer() throws Exception {
        server = server();
    }

    @After
    public void stopAll() {
        while (!started.isEmpty()) {
            started.pop().pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    protected <A extends Activity> A launch(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        started.push(controller);
        Screen.settle(100);
        return controller.get();
    }

    /** Launches, with its intent, the activity that from started last. */
    protected <A extends Activity> A follow(Activity from, Class<A> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** The controller of an activity that launch started. */
    protected ActivityController<?> controller(Activity activity) {
        return started.stream().filter(c -> c.get() == activity).findFirst().get();
    }

    /** Starts the app and waits for the first cast tab's feed to show its first five rows. */
    protected CastListFragment firstCastFeed() {
        MainActivity activity = launch(MainActivity.class, null);
        CastListFragment feed = await(() -> fragment(activity, CastListFragment.class));
        await(() -> ids(feed).size() == 5);
        return feed;
    }

    /** Starts the app, opens the Images tab and waits for its first five rows. */
    protected ImageListFragment imageFeed() {
        MainActivity activity = launch(MainActivity.class, null);
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ImageListFragment feed = fragment(activity, ImageListFragment.class);
        await(() -> ids(feed).size() == 5);
        return feed;
    }

    /** The ids of the feed's rows, top first. */
    static List<String> ids(Fragment f) {
        FeedAdapter adapter = (FeedAdapter) list(f).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).id);
        }
        return ids;
    }

    /**
     * Pulls the feed down: calls the refresh listener the fragment gave its SwipeRefreshLayout (a
     * finger's drag ends in a spinner animation that does not run reliably under Robolectric).
     */
    static void pull(Fragment f) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(f.getView().findViewById(R.id.refresh_layout))).onRefresh();
    }

    /** Scrolls the list to its bottom and waits until it holds more than before. */
    static void scrollDown(RecyclerView list) {
        int before = list.getAdapter().getItemCount();
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() > before);
    }

    /** Records from now on what the adapter tells its list: "inserted 5+3" is three rows inserted at 5. */
    static List<String> notices(RecyclerView.Adapter<?> adapter) {
        List<String> notices = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notices.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notices.add("changed " + start + "+" + count);
            }
        });
        return notices;
    }

    /** Waits for a toast with the text. */
    static void assertToast(int text) {
        String shown = RuntimeEnvironment.getApplication().getString(text);
        await(() -> ShadowToast.showedToast(shown));
        assertTrue(ShadowToast.showedToast(shown));
    }
}
