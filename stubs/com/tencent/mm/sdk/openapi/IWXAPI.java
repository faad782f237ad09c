// Stands in for the WeChat SDK API com.tencent.mm.sdk.openapi.IWXAPI: hands the message to WeChat with an Intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class IWXAPI {
    private static final String PACKAGE = "com.tencent.mm";
    /** The first SDK level of WeChat that posts to the timeline. */
    private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

    private final Context context;

    IWXAPI(Context context) {
        this.context = context;
    }

    public boolean registerApp(String appId) {
        return true;
    }

    /** The stand-in's SDK level when WeChat is installed, 0 when it is not. */
    public int getWXAppSupportAPI() {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return TIMELINE_SUPPORTED_SDK_INT;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public boolean sendReq(SendMessageToWX.Req req) {
        WXMediaMessage message = req.message;
        String text = message.title;
        if (message.mediaObject instanceof WXWebpageObject) {
            text += " " + ((WXWebpageObject) message.mediaObject).webpageUrl;
        } else if (message.mediaObject instanceof WXTextObject) {
            text += " " + ((WXTextObject) message.mediaObject).text;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, message.title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // the scene travels as the real SDK's Req.toBundle puts it
        intent.putExtra("_wxapi_sendmessagetowx_req_scene", req.scene);
        intent.setPackage(PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
