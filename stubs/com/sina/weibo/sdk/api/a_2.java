// Stands in for the Weibo SDK message com.sina.weibo.sdk.api.a_2 (WeiboMultiMessage).
package com.sina.weibo.sdk.api;

public class a_2 {
    /** textObject */
    public TextObject a;
    /** imageObject */
    public ImageObject b;
    /** mediaObject */
    public WebpageObject c;
}
