// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.a.a_2, the AuthInfo (app key, redirect URL, scope).
// Plain stand-in: Weibo is not reachable here.
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {
    public a_2(Context context, String appKey, String redirectUrl, String scope) {
    }
}
