// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.api.a_2, the WeiboMultiMessage:
// a = text, b = image.
package com.sina.weibo.sdk.api;

public class a_2 {
    public TextObject a;
    public ImageObject b;
}
