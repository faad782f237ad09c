// Stands in for the Weibo SDK image part com.sina.weibo.sdk.api.ImageObject.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap image;

    /** setImageObject */
    public void b(Bitmap bitmap) {
        image = bitmap;
    }
}
