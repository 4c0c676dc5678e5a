// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.a.a.a_2, the SsoHandler.
// Plain stand-in: a(listener) reports that sign-in did not happen; a(int, int, Intent) has nothing to finish.
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.a.c;
import com.sina.weibo.sdk.exception.WeiboException;

public class a_2 {
    public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
    }

    /** Authorize: Weibo is not available, so the listener hears a failure. */
    public void a(c listener) {
        if (listener != null) listener.a(new WeiboException("Weibo sign-in is not available"));
    }

    /** Authorize callback from onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
    }
}
