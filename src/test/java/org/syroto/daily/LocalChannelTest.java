/*
 * Exercises the channel editor through Robolectric and the local test server. One test opens
 * ChannelActivity from MainActivity's channel action and edits the category grid with taps and a
 * direct onMove call. It then checks the grid texts, the toast shown on leaving, the saved my and
 * other JSON, and the cast tab titles after MainActivity resumes. The other test checks that up
 * from ChannelActivity and from ImageDetailActivity both lead to MainActivity.
 */
package org.syroto.daily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.syroto.daily.LocalApp.*;
import static org.syroto.daily.Screen.*;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.syroto.daily.adapter.CategoryTouchCallback;
import org.syroto.daily.fragment.CastListFragment;
import org.syroto.daily.model.Category;
import org.syroto.daily.model.ImageItem;
import org.syroto.daily.server.DailyApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocalChannelTest {

    /**
     * Earlier tests leave undestroyed fragments registered on the bus; clearing first keeps them
     * from taking this test's events.
     */
    @Before
    public void clearEvents() throws Exception {
        clearBus();
    }

    @After
    public void dropEvents() {
        // Drops sticky events so that none posted by this test reaches the next one.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Taps move categories across, a drag reorders mine, leaving keeps six, the cast tabs follow. */
    @Test
    public void channelArrangesTheCastTabs() throws Exception {
        DailyApiServer server = server();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        await(() -> rows(activity, CastListFragment.class) > 0);
        shadowOf(activity).clickMenuItem(R.id.action_channel);
        // Passed through a Parcel so the extras reach ChannelActivity the way the system would
        // deliver them.
        Intent intent = delivered(shadowOf(activity).getNextStartedActivity());
        // MainActivity is paused and stopped while the channel screen is in front, as when one
        // activity covers another.
        main.pause().stop();
        ActivityController<ChannelActivity> channel = Robolectric.buildActivity(ChannelActivity.class, intent).setup();
        RecyclerView grid = channel.get().findViewById(R.id.recycler_view);
        Screen.settle(100);
        // Row 1 is always the first my cell, so four taps move the first four my categories one by
        // one to the front of the other list.
        for (int i = 0; i < 4; i++) {
            tap(grid, 1);
        }
        // Row 9 now lies in the other section, and tapping it appends that category to the end of
        // the my list.
        tap(grid, 9);
        // Calls the callback directly instead of simulating a drag gesture. moveMy takes the cell
        // at position 5 and puts it at position 1, the first my slot.
        new CategoryTouchCallback().onMove(grid, grid.findViewHolderForAdapterPosition(5), grid.findViewHolderForAdapterPosition(1));
        Screen.settle(100);
        assertEquals(activity.getString(R.string.category_my) + " Funny Travel Food Pets Science " + activity.getString(R.string.category_other)
                + " Games Sports Music", String.join(" ", Screen.texts(grid)));
        // Leaving the screen saves the lists. The grid holds five my categories, so a toast
        // reports fewer than six, and the saved my list gains the first other category, Games, to
        // make six.
        channel.pause();
        assertEquals(activity.getString(R.string.error_category_must_not_be_less_than_6), ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Funny Travel Food Pets Science Games / Sports Music",
                names(prefs.getString("cast.category.my", null)) + " / " + names(prefs.getString("cast.category.other", null)));
        channel.stop().destroy();
        // MainActivity restarts after the channel screen closes, and its tabs must then match the
        // six saved my names in order.
        main.restart().resume();
        Screen.settle(100);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i > 0 ? " " : "").append(tabs.getTabAt(i).getText());
        }
        assertEquals("Funny Travel Food Pets Science Games", titles.toString());
        main.pause().stop().destroy();
        server.stop();
    }

    /** Up from channel and image detail goes back to MainActivity. */
    @Test
    public void upReturnsToMain() throws Exception {
        DailyApiServer server = server();
        ImageItem item = new ImageItem();
        item.id = "i01";
        assertEquals(MainActivity.class.getName(), up(Robolectric.buildActivity(ChannelActivity.class, new Intent()
                .putExtra("my_daily_cast_categories", "[]").putExtra("other_daily_cast_categories", "[]"))));
        assertEquals(MainActivity.class.getName(), up(Robolectric.buildActivity(ImageDetailActivity.class, new Intent().putExtra("item", item))));
        server.stop();
    }

    /** The component up from the started activity goes to. */
    private static String up(ActivityController<? extends Activity> screen) {
        // Runs the activity up to resumed before tapping up; the component of the recorded intent
        // is where up leads.
        Intent up = LocalApp.up(screen.setup().get());
        screen.pause().stop().destroy();
        return up.getComponent().getClassName();
    }

    private static String names(String json) {
        StringBuilder names = new StringBuilder();
        for (Category category : new Gson().fromJson(json, Category[].class)) {
            names.append(names.length() > 0 ? " " : "").append(category.name);
        }
        return names.toString();
    }

    /**
     * Clicks the row view at that adapter position, then lets pending work settle so that
     * positions are current for the next tap.
     */
    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screen.settle(50);
    }
}
