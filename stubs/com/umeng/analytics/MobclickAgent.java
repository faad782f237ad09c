// Stands in for the Umeng analytics agent com.umeng.analytics.MobclickAgent: only logs pages and events.
package com.umeng.analytics;

import android.content.Context;

import timber.log.Timber;

import java.util.Map;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onPageStart(String page) {
        Timber.d("analytics page start:%s", page);
    }

    public static void onPageEnd(String page) {
        Timber.d("analytics page end:%s", page);
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        Timber.d("analytics event:%s %s", event, values);
    }
}
