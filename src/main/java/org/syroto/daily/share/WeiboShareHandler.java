/*
 * Shares a VideoItem through the com.sina.weibo package. share rejects any other package name and
 * creates weiboApi from m.a on the first call. It then asks Glide for the item's thumbnail. Once
 * the bitmap arrives, it fills a TextObject, an ImageObject and a WebpageObject, sets them on an
 * a_2 instance, wraps that in an a.i request and passes it with the activity to weiboApi.a.
 * activityName is never consulted, so every share builds the same message.
 */
package org.syroto.daily.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.a.m;
import timber.log.Timber;

import org.syroto.daily.R;
import org.syroto.daily.model.VideoItem;

import java.util.HashMap;
import java.util.Map;

public class WeiboShareHandler implements ShareHandler {
    @Override
    public String getPackageName() {
        return "com.sina.weibo";
    }

    /**
     * Set on the first share and kept for the life of this handler, so later shares reuse the same
     * instance.
     */
    com.sina.weibo.sdk.api.a.g weiboApi;
    /**
     * Holds one activity name with weight 85; getActivityWeights returns this same map, so changes
     * a caller makes to it show up here.
     */
    private Map<String, Integer> activityPriorities = new HashMap<>();

    public WeiboShareHandler() {
        activityPriorities.put("com.sina.weibo.composerinde.ComposerDispatchActivity", 85);
    }

    @Override
    public void share(final Activity activity, final VideoItem item, final String packageName,
                      final String activityName) {
        // The literal is repeated rather than read from getPackageName(), so the two must be
        // changed together.
        if(!"com.sina.weibo".equals(packageName)) {
            Timber.e("not weibo package");
            return;
        }
        // Creation happens here and not in the constructor because only share receives a Context.
        if(weiboApi == null) {
            weiboApi = m.a(activity.getApplicationContext(),
                    "YOUR_WEIBO_APP_KEY", true);
            // The three booleans are logged once, when the instance is created, not on every
            // share.
            Timber.d("isWeiboInstalled=%s,supportApi=%s,registerApp=%s", weiboApi.a(), weiboApi.b(), weiboApi.c());
        }
        // The share is built only after Glide delivers the bitmap from thumbnailUrl, so nothing is sent
        // until the image arrives.
        Glide.with(activity)
                .load(item.thumbnailUrl)
                .asBitmap()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
                        // Runs inside Glide's callback, using the activity and item captured from
                        // the enclosing share call.
                        String appName = activity.getString(R.string.app_name);

                        WebpageObject mediaObject = new WebpageObject();
                        mediaObject.c = item.id;
                        // Falls back to the app name when the title is empty.
                        mediaObject.d = TextUtils.isEmpty(item.title) ? appName : item.title;
                        mediaObject.e = appName;
                        mediaObject.a(bitmap);
                        mediaObject.a = item.shareUrl;
                        // Joins the raw title and the app name, e.g. "Cats" gives "Cats@" followed
                        // by the app name; the empty-title check above applies only to d.
                        mediaObject.g = item.title + "@" + activity.getString(R.string.app_name);

                        TextObject textObject = new TextObject();
                        textObject.g_3 = activity.getString(R.string.app_name);

                        ImageObject imageObject = new ImageObject();
                        // The same bitmap goes into both the web page object and this image
                        // object.
                        imageObject.b(bitmap);


                        // Fields a, b and c take the text, image and web page objects; the request
                        // below then carries this instance in b.
                        com.sina.weibo.sdk.api.a_2 multiMessage = new com.sina.weibo.sdk.api.a_2();
                        multiMessage.a = textObject;
                        multiMessage.b = imageObject;
                        multiMessage.c = mediaObject;

                        com.sina.weibo.sdk.api.a.i request = new com.sina.weibo.sdk.api.a.i();
                        // The request id is item.id followed by the current millis, so repeat
                        // shares of one item get different ids, e.g. "42" becomes "421234567".
                        request.a = item.id + System.currentTimeMillis();
                        request.b = multiMessage;
                        // The boolean result is only logged; nothing is retried or shown to the
                        // user.
                        boolean success = weiboApi.a(activity, request);
                        Timber.d("send weibo share request:%s, activity:%s, thumb:[width=%s,height=%s]",
                                success,
                                activity, bitmap.getWidth(), bitmap.getHeight());
                    }
                });
    }

    @Override
    public Map<String, Integer> getActivityWeights() {
        return activityPriorities;
    }
}
