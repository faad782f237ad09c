package org.syroto.daily;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.syroto.daily.server.DailyApiServer;

/**
 * Test helpers: starts the daily API stand-in, lets the app's background tasks and main-thread
 * callbacks run, finds its fragments, feed lists and rows, and reads what a screen shows.
 */
public final class Screen {
    private Screen() {
    }

    /** Starts the daily API stand-in and points the app at it. */
    public static DailyApiServer server() throws Exception {
        DailyApiServer server = DailyApiServer.start(0);
        System.setProperty("daily.api.url", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the app's tasks have settled, at most the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until probe gives a value other than null or false (at most ten seconds),
     * then lets the views lay out; returns that value.
     */
    public static <T> T await(Supplier<T> probe) {
        long end = System.currentTimeMillis() + 10000;
        T value = probe.get();
        while ((value == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < end) {
            settle(25);
            value = probe.get();
        }
        settle(50);
        return value;
    }

    /** The first added fragment of that type in the activity, looking into child fragments too (depth first). */
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <F extends Fragment> F fragment(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            F found = type.isInstance(f) ? type.cast(f) : f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The feed list (fragment_feed's recyclerView) of a feed fragment. */
    public static RecyclerView list(Fragment feed) {
        return feed.getView().findViewById(R.id.recyclerView);
    }

    /** A view of the row at that adapter position. */
    public static <V extends View> V row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
