// Stands in for the Weibo SDK factory com.sina.weibo.sdk.api.a.m (WeiboShareSDK).
package com.sina.weibo.sdk.api.a;

import android.content.Context;

public final class m {
    private m() {
    }

    /** createWeiboAPI */
    public static g a(Context context, String appKey, boolean isDownload) {
        return new g(context);
    }
}
