// Stands in for the WeChat SDK request holder com.tencent.mm.sdk.modelmsg.SendMessageToWX.
package com.tencent.mm.sdk.modelmsg;

/**
 * Req here only holds fields and has no checkArgs, unlike the WeChat SDK's Req, which checks its
 * message before sending.
 */
public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int WXSceneFavorite = 2;

        public String transaction;
        public WXMediaMessage message;
        public int scene = WXSceneSession;
    }
}
