/*
 * Saves items into the "favorite" table off the main thread. Each item is serialized with Gson and
 * inserted along with its type and id. Success is true only when every insert goes through. A
 * constraint violation sets duplicate and ends the loop, and rows already inserted by the same
 * call stay because no transaction wraps them. onPostExecute passes success, duplicate and the
 * button to the callback.
 */
package org.syroto.daily.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.ImageButton;

import timber.log.Timber;

import org.syroto.daily.db.DatabaseHelper;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.share.IoUtils;
import org.syroto.daily.share.ShareHelper;

/**
 * Insert media items to the favorite table.
 * 
 */
public class FavoriteInsertTask extends AsyncTask {

	private Context context = null;
	/**
	 * Set only on the constraint-violation path and read later in deliverResult.
	 */
	private boolean duplicate = false;
	private ImageButton button = null;
	private FavoriteInsertCallback callback;

	public FavoriteInsertTask(Context context,ImageButton button,
			FavoriteInsertCallback callback) {
		this.context = context.getApplicationContext();
		this.button=button;
		this.callback = callback;
	}

	protected Boolean insertFavorites(VideoItem... items) {
		Boolean success = false;
		SQLiteDatabase db = null;
		try {
			db = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
 			for (VideoItem item : items) {
				String json=ShareHelper.gson.toJson(item);
 				ContentValues values = new ContentValues();
				values.put("cat", item.type());
				values.put("favorite_id", item.id);
				values.put("json", json);  
				// insertOrThrow reports a constraint violation as SQLiteConstraintException
				// instead of returning -1, and that is what sets the duplicate flag.
				db.insertOrThrow("favorite", null, values); 
				Timber.d("insert item:%s to db",json);
			}
			// Reached only when every item was inserted; an empty array also gives true.
			success=true;
		} catch (SQLiteConstraintException e) {
 			duplicate = true;
			Timber.e(e, e.toString());
		} catch (Exception e) {
			Timber.e(e, e.toString());
		} finally {
			// Closed on every path, a failed insert included.
			IoUtils.closeQuietly(db);
		}
		return success;
	}

	protected void deliverResult(Boolean success) {
		callback.onResult(success,duplicate,button);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Callers must pass a VideoItem[]; any other argument type makes this cast throw.
		return insertFavorites((VideoItem[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Boolean)result);
	}
}
