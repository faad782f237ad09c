package org.syroto.daily.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import timber.log.Timber;

import org.syroto.daily.R;
import org.syroto.daily.model.VideoItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares a video item to Weibo as text, image and webpage parts in one message.
 */
public class WeiboShareHandler implements ShareHandler {
    @Override
    public String getPackageName() {
        return "com.sina.weibo";
    }

    IWeiboShareAPI weiboApi;
    private Map<String, Integer> activityPriorities = new HashMap<>();

    public WeiboShareHandler() {
        activityPriorities.put("com.sina.weibo.composerinde.ComposerDispatchActivity", 85);
    }

    @Override
    public void share(final Activity activity, final VideoItem item, final String packageName,
                      final String activityName) {
        // Ignores calls meant for any other package.
        if(!"com.sina.weibo".equals(packageName)) {
            Timber.e("not weibo package");
            return;
        }
        // The API is created once on the application context, and its install, support and
        // register state is logged.
        if(weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(activity.getApplicationContext(),
                    "YOUR_WEIBO_APP_KEY", true);
            Timber.d("isWeiboInstalled=%s,supportApi=%s,registerApp=%s", weiboApi.isWeiboAppInstalled(), weiboApi.isWeiboAppSupportAPI(), weiboApi.registerApp());
        }
        // The share is built only after Glide delivers the bitmap from thumbnailUrl, so nothing is sent
        // until the image arrives.
        Glide.with(activity)
                .load(item.thumbnailUrl)
                .asBitmap()
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
                        String appName = activity.getString(R.string.app_name);

                        WebpageObject mediaObject = new WebpageObject();
                        mediaObject.identify = item.id;
                        // Falls back to the app name when the title is empty.
                        mediaObject.title = TextUtils.isEmpty(item.title) ? appName : item.title;
                        mediaObject.description = appName;
                        mediaObject.setThumbImage(bitmap);
                        mediaObject.actionUrl = item.shareUrl;
                        mediaObject.defaultText = item.title + "@" + activity.getString(R.string.app_name);

                        TextObject textObject = new TextObject();
                        textObject.text = activity.getString(R.string.app_name);

                        ImageObject imageObject = new ImageObject();
                        imageObject.setImageObject(bitmap);


                        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                        multiMessage.textObject = textObject;
                        multiMessage.imageObject = imageObject;
                        multiMessage.mediaObject = mediaObject;

                        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                        // The request id is item.id followed by the current millis, so repeat
                        // shares of one item get different ids, e.g. "42" becomes "421234567".
                        request.transaction = item.id + System.currentTimeMillis();
                        request.multiMessage = multiMessage;
                        boolean success = weiboApi.sendRequest(activity, request);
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
