// Stands in for the Weibo SDK text part com.sina.weibo.sdk.api.TextObject.
package com.sina.weibo.sdk.api;

public class TextObject {
    /** text */
    public String g_3;
}
