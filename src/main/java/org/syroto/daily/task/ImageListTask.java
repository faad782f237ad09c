/*
 * Image feed variant of DailyListTask: the base class fetches, signs and sorts, and parseItem here
 * turns each JSON element into an image item.
 */
package org.syroto.daily.task;

import android.content.Context;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;
import org.syroto.daily.media.LoadMode;
import org.syroto.daily.model.ImageBuilder;
import org.syroto.daily.model.VideoItem;

public class ImageListTask extends DailyListTask {

    public ImageListTask(final Context appContext,
            final LoadMode type , final boolean append,
            final DailyListCallback callback) {
        super(appContext, type, append, callback);
    }

    @Override
    protected VideoItem parseItem(JSONObject object) throws JSONException {
        ImageBuilder builder = new ImageBuilder();

        builder.setId(object.getString("id"));
        // The title arrives as HTML and is reduced to plain text, so an entity such as &amp;
        // becomes &.
        builder.setTitle(Html.fromHtml(object.getString("title")).toString());
        builder.setUrl(object.getString("url"));
        builder.setShareUrl(object.optString("share_url", null));
        builder.setThumbnailUrl(object.getString("thumbnail_url"));
        builder.setWidth(object.optInt("width", 0));
        builder.setHeight(object.optInt("height", 0));

        builder.setThumbUp(object.optInt("thumb_up", 0));
        builder.setThumbDown(object.optInt("thumb_down", 0));
        builder.setCommentCount(object.optInt("comment_count", 0));
        builder.setModified(object.getLong("modified"));

        return builder.build();
    }
}
