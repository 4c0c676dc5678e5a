// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.api.share.h, the SendMultiMessageToWeiboRequest:
// a = transaction, b = message.
package com.sina.weibo.sdk.api.share;

public class h {
    public String a;
    public com.sina.weibo.sdk.api.a_2 b;
}
