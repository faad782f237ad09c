// Stands in for the Weibo SDK API com.sina.weibo.sdk.api.a.g (IWeiboShareAPI): hands the message to Weibo with an Intent.
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WebpageObject;

public class g {
    private static final String PACKAGE = "com.sina.weibo";

    private final Context context;

    g(Context context) {
        this.context = context;
    }

    /** isWeiboAppInstalled */
    public boolean a() {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** isWeiboAppSupportAPI: any installed Weibo takes the share Intent */
    public boolean b() {
        return a();
    }

    /** registerApp */
    public boolean c() {
        return true;
    }

    /** sendRequest */
    public boolean a(Activity activity, i request) {
        WebpageObject page = request.b.c;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, page.d);
        intent.putExtra(Intent.EXTRA_TEXT, page.d + " " + page.a);
        intent.setPackage(PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        return true;
    }
}
