package org.syroto.daily.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.ImageButton;

import timber.log.Timber;

import org.syroto.daily.R;
import org.syroto.daily.db.DatabaseHelper;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.share.IoUtils;

/**
 * Check if a VideoItem added to database.
 * 
 */
public class FavoriteCheckTask extends AsyncTask {

	private Context context = null;
	private ImageButton button = null;

	public FavoriteCheckTask(Context context, ImageButton button) {
		this.context = context.getApplicationContext();
		this.button = button;
	}

	/**
	 * Only the first item is looked up. Any failure, including an empty array, returns null rather
	 * than false.
	 */
	protected Boolean checkFavorite(VideoItem... items) {
		Boolean exists = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			VideoItem item = items[0];
			db = new DatabaseHelper(context)
					.getReadableDatabase();
 			cursor = db.query(
					"favorite",
					null,
					"favorite_id=?",
					new String[] { item.id },
					null, null, null);
			// One matching row is enough, and its contents are not read.
			if (cursor.moveToFirst()) {
				Timber.d("%s already added to favorite,update button image",
								item);
				exists = true;
			}
		} catch (Exception e) {
			Timber.e(e, e.toString());
			return null;
		} finally {
			// Runs on every path, including the early null return.
			IoUtils.closeQuietly(cursor);
			IoUtils.closeQuietly(db);
		}
		return exists;
	}

	/**
	 * The tag mirrors the drawable, with true meaning the pressed star, so the current state can
	 * be read back from the button. A failed check (null) shows the item as not a favorite.
	 */
	protected void updateButton(Boolean exists) {

		if (Boolean.TRUE.equals(exists)) {
			button.setTag(true);
			button.setImageResource(R.drawable.button_star_orange_pressed);
		} else {
			button.setTag(false);
			button.setImageResource(R.drawable.button_star_orange_normal);
		}
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Callers must pass a VideoItem[] as the single argument, or this cast throws
		// ClassCastException.
		return checkFavorite((VideoItem[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		updateButton((Boolean)result);
	}
}
