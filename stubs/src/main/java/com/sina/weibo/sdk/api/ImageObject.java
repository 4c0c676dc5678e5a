// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.ImageObject: the image of a share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    private Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
