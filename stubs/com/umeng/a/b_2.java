// Stands in for the Umeng analytics agent com.umeng.a.b_2 (MobclickAgent): only logs pages and events.
package com.umeng.a;

import android.content.Context;

import timber.log.Timber;

import java.util.Map;

public final class b_2 {
    private b_2() {
    }

    /** onPageStart */
    public static void a(String page) {
        Timber.d("analytics page start:%s", page);
    }

    /** onPageEnd */
    public static void b(String page) {
        Timber.d("analytics page end:%s", page);
    }

    /** onEvent */
    public static void a(Context context, String event, Map<String, String> values) {
        Timber.d("analytics event:%s %s", event, values);
    }
}
