/*
 * Adds one up or down vote to a locally stored favorite on a background thread. updateFavoriteVote
 * finds the row by the id passed as the first parameter. It turns the stored JSON back into an
 * ImageItem or CastItem according to the row's cat column, bumps the matching counter and writes
 * the JSON back. onPostExecute passes the outcome to onVoteUpdated, which does nothing.
 */
package org.syroto.daily.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import timber.log.Timber;

import org.syroto.daily.db.DatabaseHelper;
import org.syroto.daily.model.CastItem;
import org.syroto.daily.model.ImageItem;
import org.syroto.daily.model.VideoItem;
import org.syroto.daily.media.VoteType;
import org.syroto.daily.share.IoUtils;
import org.syroto.daily.share.ShareHelper;


public class FavoriteVoteTask extends AsyncTask<String, Void, Boolean>{

	private Context context = null;
	
	private VoteType voteType;
	
	public FavoriteVoteTask(Context context, VoteType voteType) {
		this.context = context.getApplicationContext();
		this.voteType = voteType;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	protected Boolean updateFavoriteVote(String... params) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(context.getApplicationContext());
			db = dbHelper.getWritableDatabase();
			// Only params[0] is used; any further ids are ignored.
			cursor = db.query("favorite", null, 
					"favorite_id=?", new String[] { params[0]}, null, null, null);
			while (cursor.moveToNext()) {
				String category = cursor.getString(cursor.getColumnIndex("cat"));
				String favoriteItem = cursor.getString(cursor.getColumnIndex("json"));
				VideoItem videoItem = null;
				if ("image".equals(category)) {
					videoItem = ShareHelper.gson.fromJson(favoriteItem, new TypeToken<ImageItem>(){
					}.getType());
				} else if ("cast".equals(category)) {
					videoItem = ShareHelper.gson.fromJson(favoriteItem, new TypeToken<CastItem>(){
					}.getType());
				} 
				// Any vote type other than UP counts as a down vote. A cat value other than image
				// or cast leaves videoItem null, so the increment throws and the exception path is
				// taken.
				if (voteType == VoteType.UP) {
					videoItem.thumbUp++;
				} else {
					videoItem.thumbDown++;
				}
				
				// The loop returns after the first matching row, so at most one row is rewritten
				// per call.
				cursor.close();
				
				favoriteItem = ShareHelper.gson.toJson(videoItem);
				ContentValues contentValues = new ContentValues();
				contentValues.put("json", favoriteItem);
				db.update("favorite", contentValues, 
						"favorite_id=?", new String[] { params[0]});
				return true;
			}
		} catch (Exception e) {
			Timber.e(e, e.toString());
		} finally {
			IoUtils.closeQuietly(cursor);
			IoUtils.closeQuietly(db);
		} 
		// Null, not false, is returned when no row matches or any step throws; true comes only
		// after the update.
		return null;
	}
	
	protected void onVoteUpdated(Boolean result) {
	}
	
	@Override
	protected Boolean doInBackground(String[] params) {
		return updateFavoriteVote(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onVoteUpdated(result);
	}
	
}
