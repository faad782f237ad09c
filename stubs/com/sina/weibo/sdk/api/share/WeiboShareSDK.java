// Stands in for the Weibo SDK factory com.sina.weibo.sdk.api.share.WeiboShareSDK.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public final class WeiboShareSDK {
    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey, boolean isDownload) {
        return new IWeiboShareAPI(context);
    }
}
