// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.net.c, the RequestListener:
// a(String) answer, a(WeiboException) failure.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
    void a(String response);

    void a(WeiboException e);
}
