/*
 * Shares a VideoItem through the com.tencent.mm package. share rejects other packages and creates
 * and registers the IWXAPI client on first use. It then has Glide load the item's thumbnail at 192
 * by 192 and, when the bitmap arrives, builds a WXMediaMessage and sends it with sendReq.
 * activityName picks the target scene and how title and description are laid out, matching the
 * three activities weighted in the constructor. buildMediaObject picks between a link and plain
 * text based on shareUrl.
 */
package org.syroto.daily.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import timber.log.Timber;

import org.syroto.daily.R;
import org.syroto.daily.model.VideoItem;

import java.util.HashMap;
import java.util.Map;

public class WeixinShareHandler implements ShareHandler {

    @Override
    public String getPackageName() {
        return "com.tencent.mm";
    }

    private Map<String, Integer> activityPriorities = new HashMap<>();
    IWXAPI wxApi;

    public WeixinShareHandler() {
        // These three names are also the switch cases in share, so renaming one means changing
        // both places.
        activityPriorities.put("com.tencent.mm.ui.tools.ShareToTimeLineUI", 100);
        activityPriorities.put("com.tencent.mm.ui.tools.ShareImgUI", 90);
        activityPriorities.put("com.tencent.mm.ui.tools.AddFavoriteUI", 10);
    }

    @Override
    public void share(final Activity activity, final VideoItem item,
                      final String packageName,
                      final String activityName) {
        if(!"com.tencent.mm".equals(packageName)) {
            Timber.e("not weixin package");
            return;
        }
        if(wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(),
                    "YOUR_WEIXIN_APP_ID", true);
            // Registration runs only once, right after creation, with the same id given to
            // createWXAPI; later shares reuse the registered client.
            wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        }

        Glide.with(activity)
                .load(item.thumbnailUrl)
                .asBitmap()
                .into(
                        new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(192, 192) {
                            @Override
                            public void onResourceReady(
                                    final Bitmap bitmap,
                                    com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> anim) {
                                String appName = activity.getString(R.string.app_name);
                                WXMediaMessage msg = new WXMediaMessage();
                                // Set before the switch; the timeline case later overwrites title
                                // and description but keeps this media object.
                                msg.mediaObject = buildMediaObject(item);
                                msg.description = TextUtils.isEmpty(item.title) ? appName : item.title;
                                msg.title = appName;
                                // The thumbnail travels as the bytes returned by
                                // ShareHelper.compressJpeg, not as the bitmap itself.
                                msg.thumbData = ShareHelper.compressJpeg(bitmap);
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.message = msg;
                                // Each request gets the current time in milliseconds as its
                                // transaction string.
                                req.transaction = String.valueOf(System.currentTimeMillis());

                                // activityName must not be null: a switch on a null String throws
                                // NullPointerException, here inside the Glide callback.
                                switch (activityName) {
                                    case "com.tencent.mm.ui.tools.ShareToTimeLineUI":
                                        // Older WeChat versions cannot post to the timeline
                                        if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
                                            // When the version check fails, req.scene keeps
                                            // whatever value SendMessageToWX.Req starts with, and
                                            // the request is still sent.
                                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                        }
                                        // The ternary binds looser than +, so an empty title
                                        // gives just the app name, and "Cats" gives "Cats@"
                                        // followed by the app name.
                                        msg.title = TextUtils.isEmpty(item.title) ? appName : item.title + "@" + appName;
                                        // For the timeline, the title carries the item text and
                                        // the description only the app name, the reverse of the
                                        // other cases.
                                        msg.description = appName;
                                        break;
                                    case "com.tencent.mm.ui.tools.ShareImgUI":
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                        break;
                                    case "com.tencent.mm.ui.tools.AddFavoriteUI":
                                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                                        break;
                                    default:
                                        // Any activity name not listed goes to the chat session,
                                        // the same as ShareImgUI.
                                        req.scene = SendMessageToWX.Req.WXSceneSession;
                                }
                                // The result is only logged; a false return is not retried.
                                boolean success = wxApi.sendReq(req);
                                Timber.d("Weixin send request ret:%s", success);
                            }
                        });

    }

    @Override
    public Map<String, Integer> getActivityWeights() {
        return activityPriorities;
    }

    /**
     * An empty shareUrl sends the title as plain text. Otherwise the link to shareUrl is shared.
     */
    final WXMediaMessage.IMediaObject buildMediaObject(VideoItem item) {
        WXMediaMessage.IMediaObject mediaObject;
        if (TextUtils.isEmpty(item.shareUrl)) {
            mediaObject = new WXTextObject();
            ((WXTextObject) mediaObject).text = item.title;
        } else {
            mediaObject = new WXWebpageObject();
            ((WXWebpageObject) mediaObject).webpageUrl = item.shareUrl;
        }
        return mediaObject;
    }
}
