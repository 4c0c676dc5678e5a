// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.a.b, the Oauth2AccessToken:
// a(Bundle) parses, a() is "session valid", b()/c()/d() read uid, token, expiry time; a(String), b(String),
// a(long) set them.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    /** A token from the SDK's auth answer (uid, access_token, expires_in seconds). */
    public static b a(Bundle values) {
        b t = new b();
        if (values != null) {
            t.a(values.getString("uid", ""));
            t.b(values.getString("access_token", ""));
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                t.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
            }
        }
        return t;
    }

    /** Whether the token is set and not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }

    public long d() {
        return expiresTime;
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String token) {
        this.token = token;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
