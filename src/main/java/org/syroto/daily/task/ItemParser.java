/*
 * Subclass of DailyListTask whose parseItem turns one JSON list entry into a CastItem through
 * CastBuilder. id, title, url, thumbnail_url and modified are required, and a missing one throws
 * JSONException. share_url, thumb_up, thumb_down, comment_count and duration fall back to
 * defaults.
 */
package org.syroto.daily.task;

import android.content.Context;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

import org.syroto.daily.media.LoadMode;
import org.syroto.daily.model.CastBuilder;
import org.syroto.daily.model.VideoItem;

       /**
       * Parses cast items from the json list content.
       *
       */
      public class ItemParser extends DailyListTask {

	public ItemParser(Context context, LoadMode loadMode, boolean refresh,
			DailyListCallback callback) {
		super(context, loadMode, refresh, callback);
	}

	@Override
	protected VideoItem parseItem(JSONObject dailyItem) throws JSONException {
		 VideoItem item = null;
		CastBuilder builder=new CastBuilder();
		builder.setId(dailyItem.getString("id"));
		// Html.fromHtml turns the title's markup and entities into plain text, so "&amp;" is
		// stored as "&".
		builder.setTitle(Html.fromHtml(dailyItem.getString("title")).toString());
		builder.setUrl(dailyItem.getString("url"));
		// shareUrl stays null when the key is absent.
		builder.setShareUrl(dailyItem.optString("share_url", null));
		builder.setThumbUp(dailyItem.optInt("thumb_up", 0));
		builder.setThumbDown(dailyItem.optInt("thumb_down", 0));
		builder.setCommentCount(dailyItem.optInt("comment_count", 0));
		builder.setThumbnailUrl(dailyItem.getString("thumbnail_url"));
		builder.setModified(dailyItem.getLong("modified"));
		// A missing duration falls back to 120, matching CastItem's field default; without this
		// fallback, CastBuilder would pass 0.
		builder.setDuration(dailyItem.optInt("duration", 120));
		item=builder.build();
		return item;
	} 
      }
