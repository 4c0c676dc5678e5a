// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.api.share.f, the IWeiboShareAPI.
// Plain stand-in: the Weibo app is never installed, so nothing is registered, sent or answered.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public class f {
    f() {
    }

    /** Whether the Weibo app is installed and supports sharing. */
    public boolean a() {
        return false;
    }

    /** Registers the app with Weibo. */
    public boolean b() {
        return false;
    }

    /** Hands a Weibo answer in intent to handler; there never is one. */
    public boolean a(Intent intent, e.a_2 handler) {
        return false;
    }

    /** Sends a share request to the Weibo app. */
    public boolean a(Activity activity, h request) {
        return false;
    }
}
