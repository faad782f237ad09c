// Stands in for the Weibo SDK link part com.sina.weibo.sdk.api.WebpageObject.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    /** actionUrl */
    public String a;
    /** identify */
    public String c;
    /** title */
    public String d;
    /** description */
    public String e;
    /** defaultText */
    public String g;
    public Bitmap thumbImage;

    /** setThumbImage */
    public void a(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
