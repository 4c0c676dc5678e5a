// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.api.share.c, the BaseResponse:
// b = error code (0 = shared).
package com.sina.weibo.sdk.api.share;

public class c {
    public int b;
}
