// Stands in for the Tencent SDK com.tencent.tauth.c_2 (Tencent): hands the share to QQ or Qzone with an Intent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class c_2 {
    private c_2() {
    }

    /** createInstance */
    public static c_2 a(String appId, Context context) {
        return new c_2();
    }

    /** shareToQQ */
    public void a(Activity activity, Bundle params, b_2 listener) {
        send(activity, params, "com.tencent.mobileqq", listener);
    }

    /** shareToQzone */
    public void b(Activity activity, Bundle params, b_2 listener) {
        send(activity, params, "com.qzone", listener);
    }

    private static void send(Activity activity, Bundle params, String packageName, b_2 listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
        intent.putExtra(Intent.EXTRA_TEXT, params.getString("title") + " " + params.getString("targetUrl"));
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Reports completion at once, with the Intent as the response; the Tencent SDK calls
        // onComplete only after QQ returns a result.
        if (listener != null) {
            listener.a(intent);
        }
    }
}
