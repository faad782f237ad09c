package org.syroto.daily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.syroto.daily.db.DatabaseHelper;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.server.DailyApiServer;
import org.syroto.daily.share.ShareHelper;

/** Test helpers for the Local* tests: the stand-in server, the app's fragments, rows and drawables. */
public final class LocalApp {
    private LocalApp() {
    }

    /** Starts the daily API stand-in and points the app at it. */
    public static DailyApiServer server() throws Exception {
        DailyApiServer server = DailyApiServer.start(0);
        System.setProperty("daily.api.url", server.baseUrl());
        return server;
    }

    /**
     * Unregisters what earlier tests' activities (not destroyed) left on the app's event bus, so no
     * stale fragment takes this test's sticky events, and drops sticky events.
     */
    public static void clearBus() throws Exception {
        EventBus bus = EventBus.getDefault();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
        bus.removeAllStickyEvents();
    }

    /** Runs the main looper until the condition holds (at most ten seconds), then lets the views lay out. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Screen.settle(25);
        }
        Screen.settle(50);
    }

    /** The rows of the first feed fragment of that type in the activity, -1 while there is none. */
    public static int rows(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment feed = fragment(activity.getSupportFragmentManager(), type);
        return feed == null || feed.getView() == null ? -1 : list(feed).getAdapter().getItemCount();
    }

    /** The intent as the system hands it to the started activity: written to a Parcel and read back. */
    public static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Taps the activity's up (home) action and returns the intent it navigated up to; the system's
     * activity controller is swapped for one that records it (no task needs recreating).
     */
    public static Intent up(Activity activity) {
        Intent[] target = new Intent[1];
        IActivityClientController system = ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                IActivityClientController.class.getClassLoader(), new Class<?>[] {IActivityClientController.class}, (proxy, method, args) -> {
                    target[0] = method.getName().equals("navigateUpTo") ? (Intent) args[1] : target[0];
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        try {
            shadowOf(activity).clickMenuItem(android.R.id.home);
        } finally {
            ActivityClient.setActivityClientController(system);
        }
        return target[0];
    }

    /** The first added fragment of that type, looking into child fragments too. */
    public static <T> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The feed list (fragment_feed's recyclerView) of a feed fragment. */
    public static RecyclerView list(Fragment feed) {
        return feed.getView().findViewById(R.id.recyclerView);
    }

    /** A view of the row at that adapter position. */
    public static <T extends View> T view(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The resource id a drawable was made from. */
    public static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The resource id of a text view's left drawable. */
    public static int left(TextView view) {
        return res(view.getCompoundDrawables()[0]);
    }

    /** Saves a favorite row as FavoriteInsertTask does, with the given local created time. */
    public static void saveFavorite(VideoItem item, String created) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cat", item.type());
        values.put("favorite_id", item.id);
        values.put("json", ShareHelper.lock.a(item));
        values.put("created", created);
        db.insert("favorite", null, values);
        db.close();
    }
}
