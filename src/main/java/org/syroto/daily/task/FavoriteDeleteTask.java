/*
 * Deletes favorite rows from the local SQLite database on a background thread and reports a
 * success flag on the main thread. doInBackground passes the items to deleteFavorites.
 * onPostExecute then sends its result through onDeleted to the DeleteListener, along with the
 * button stored at construction.
 */
package org.syroto.daily.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.ImageButton;

import timber.log.Timber;

import org.syroto.daily.db.DatabaseHelper;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.share.IoUtils;


public class FavoriteDeleteTask extends AsyncTask<VideoItem, Void, Boolean> {

    private Context context = null;

    private ImageButton button = null;

    private DeleteListener listener = null;

    public FavoriteDeleteTask(Context context, ImageButton button, DeleteListener listener) {
        // Keeps the application context rather than the caller's context.
        this.context = context.getApplicationContext();
        this.button = button;
        this.listener = listener;
    }

    protected Boolean deleteFavorites(VideoItem... params) {
        boolean result = false;
        SQLiteDatabase db = null;
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(context.getApplicationContext());
            db = dbHelper.getWritableDatabase();
            for (VideoItem item : params) {
                // Rows are matched on favorite_id equal to the item's id. A count of zero, meaning
                // no row matched, still counts as success.
                int count = db.delete("favorite",
                        "favorite_id=?",
                        new String[]{
                                item.id
                        });
                Timber.d("delete item:%s from db, result:%s", item, count);
            }
            // The flag is set only after the loop ends. Any exception, such as a null item or null
            // params, leaves it false.
            result = true;
        } catch (Exception e) {
            Timber.e(e, e.toString());
            result = false;
        } finally {
            IoUtils.closeQuietly(db);
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
    }

    protected void onDeleted(Boolean result) {
        // The listener gets the same button the task was built with, whatever the result.
        this.listener.onDeleteResult(result, button);
    }

    @Override
    protected Boolean doInBackground(VideoItem[] objects) {
        return deleteFavorites(objects);
    }

    @Override
    protected void onPostExecute(Boolean v) {
        onDeleted(v);
    }
}
