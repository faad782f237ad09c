// Stands in for the Weibo SDK API com.sina.weibo.sdk.api.share.IWeiboShareAPI: hands the message to Weibo with an Intent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WebpageObject;

public class IWeiboShareAPI {
    private static final String PACKAGE = "com.sina.weibo";

    private final Context context;

    IWeiboShareAPI(Context context) {
        this.context = context;
    }

    public boolean isWeiboAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Any installed Weibo takes the share Intent. */
    public boolean isWeiboAppSupportAPI() {
        return isWeiboAppInstalled();
    }

    public boolean registerApp() {
        return true;
    }

    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
        WebpageObject page = request.multiMessage.mediaObject;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, page.title);
        intent.putExtra(Intent.EXTRA_TEXT, page.title + " " + page.actionUrl);
        intent.setPackage(PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }
}
