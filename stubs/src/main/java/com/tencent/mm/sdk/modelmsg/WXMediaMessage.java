// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage: a shared message
// (title, description, thumbnail, web page).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;
    public WXWebpageObject mediaObject;
    private Bitmap thumb;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public final void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }
}
