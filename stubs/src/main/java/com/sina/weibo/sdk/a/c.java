// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.a.c, the WeiboAuthListener:
// a(Bundle) signed in, a() cancelled, a(WeiboException) failed.
package com.sina.weibo.sdk.a;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface c {
    void a(Bundle values);

    void a();

    void a(WeiboException e);
}
