package org.syroto.daily;

import static org.robolectric.Shadows.shadowOf;
import static org.syroto.daily.Screen.*;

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
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.syroto.daily.db.DatabaseHelper;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.share.ShareHelper;

/** Test helpers for the Local* tests: the event bus, the app's feed rows, intents, drawables and favorites. */
public final class LocalApp {
    private LocalApp() {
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

    /** The rows of the first feed fragment of that type in the activity, -1 while there is none. */
    public static int rows(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment feed = fragment(activity, type);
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
        values.put("json", ShareHelper.gson.toJson(item));
        values.put("created", created);
        db.insert("favorite", null, values);
        db.close();
    }
}
