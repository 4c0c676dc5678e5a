// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.openapi.c, the UsersAPI.
// Plain stand-in: a(uid, listener) ("show") reports a failure, Weibo is not reachable.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.a.b;
import com.sina.weibo.sdk.exception.WeiboException;

public class c {
    public c(Context context, String appKey, b token) {
    }

    public void a(Long uid, com.sina.weibo.sdk.net.c listener) {
        if (listener != null) listener.a(new WeiboException("Weibo is not available"));
    }
}
