// Stands in for the Weibo SDK link part com.sina.weibo.sdk.api.WebpageObject.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String actionUrl;
    public String identify;
    public String title;
    public String description;
    public String defaultText;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
