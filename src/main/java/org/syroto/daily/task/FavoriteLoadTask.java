/*
 * Loads saved favorites in the background from the local SQLite table "favorite", up to 20 at a
 * time, relative to a timestamp passed as the first execute argument. LOAD mode pages toward older
 * rows, created before that time; any other mode fetches rows created after it. Each row's json
 * column becomes an ImageItem or CastItem according to its cat column, and its modified time is
 * taken from created. The list, newest first, or null on error, goes to the FavoriteListCallback
 * with the stored type and append flags.
 */
package org.syroto.daily.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.syroto.daily.media.LoadMode;
import org.syroto.daily.db.DatabaseHelper;
import org.syroto.daily.model.CastItem;
import org.syroto.daily.model.ImageItem;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.share.IoUtils;
import org.syroto.daily.share.ShareHelper;

public class FavoriteLoadTask extends AsyncTask<Long, Void, List<VideoItem>> {
    private Context appContext = null;
    private LoadMode type = null;
    private boolean append = false;
    private FavoriteListCallback callback = null;

    public FavoriteLoadTask(Context context, LoadMode type, boolean append, FavoriteListCallback callback) {
        this.appContext = context.getApplicationContext();
        this.type = type;
        this.append = append;
        this.callback = callback;
    }

    /**
     * Only timestamp[0] is used, read as milliseconds since the epoch.
     */
    protected List<VideoItem> loadFavorites(Long... timestamp) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            DatabaseHelper helper = new DatabaseHelper(appContext.getApplicationContext());
            db = helper.getReadableDatabase();
            // created is read back as text in this same pattern. Because the pattern is
            // zero-padded and runs from largest unit to smallest, comparing strings in SQL orders
            // rows by time. The device's default time zone applies both when formatting and when
            // parsing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String datetime = sdf.format(new Date(timestamp[0]));
            if (this.type == LoadMode.LOAD) {
                // created<? together with DESC LIMIT 20 returns the 20 newest rows older than the
                // given time, which is the next older page.
                cursor = db.query("favorite",
                        null,
                        "created<?",
                        new String[] {datetime},
                        null, null,
                        "created DESC LIMIT 20");
            } else {
                // Non-LOAD modes take rows newer than the given time, ordered the same way, so the
                // result is the newest 20 of them.
                cursor = db.query("favorite",
                        null,
                        "created>?",
                        new String[] {datetime},
                        null, null,
                        "created DESC LIMIT 20");
            }

            // Sized from the cursor count, which is at most 20 because of the LIMIT.
            List<VideoItem> favorites = new ArrayList<VideoItem>(cursor.getCount());
            while (cursor.moveToNext()) {
                String category = cursor.getString(cursor.getColumnIndex("cat"));
                String json = cursor.getString(cursor.getColumnIndex("json"));
                String created = cursor.getString(cursor.getColumnIndex("created"));
                VideoItem item = null;
                // The cat value picks the concrete class Gson deserialises into; the anonymous
                // TypeToken keeps the exact type available at runtime.
                if ("image".equals(category)) {
                    TypeToken<ImageItem> imageToken = new TypeToken<ImageItem>() {};
                    item = ShareHelper.gson.fromJson(json, imageToken.getType());
                } else if ("cast".equals(category)) {
                    TypeToken<CastItem> castToken = new TypeToken<CastItem>() {};
                    item = ShareHelper.gson.fromJson(json, castToken.getType());
                }
                // modified is replaced with the time the favorite was stored, so the sort below
                // orders by save time rather than by the item's own time.
                item.modified = sdf.parse(created).getTime();
                favorites.add(item);
            }
            // Sorts by modified in descending order, which matches the query order.
            Collections.sort(favorites, new Comparator<VideoItem>() {
                @Override
                public int compare(VideoItem lhs, VideoItem rhs) {
                    if (rhs.modified > lhs.modified) {
                        return 1;
                    }
                    return rhs.modified < lhs.modified ? -1 : 0;
                }
            });
            Timber.d("loaded %s favorite items", favorites.size());
            return favorites;
        } catch (Exception e) {
            Timber.e(e, e.toString());
            return null;
        } finally {
            // closeQuietly is tried first. If it throws an Exception, the cursor and database are
            // closed directly instead. If it raises IncompatibleClassChangeError, that error is
            // only logged.
            try {
                IoUtils.closeQuietly(cursor);
                IoUtils.closeQuietly(db);
            } catch (Exception e) {
                // fall back to closing the cursor and database directly
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception closeError) {
                    Timber.e(closeError, closeError.toString());
                }
            } catch (IncompatibleClassChangeError e) {
                Timber.e(e, e.toString());
            }
        }
    }

    /**
     * Runs on the main thread with null when loading failed.
     */
    protected void deliverFavorites(List<VideoItem> items) {
        this.callback.onItemsLoaded(items, this.type, this.append);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<VideoItem> doInBackground(Long... params) {
        return loadFavorites(params);
    }

    @Override
    protected void onPostExecute(List<VideoItem> items) {
        deliverFavorites(items);
    }
}
