// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.openapi.a.a_2, the User:
// a(String) parses the user JSON; d = screen_name, n = gender, A = avatar_large.
package com.sina.weibo.sdk.openapi.a;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
    public String d;
    public String n;
    public String A;

    public static a_2 a(String json) {
        try {
            JSONObject o = new JSONObject(json);
            a_2 user = new a_2();
            user.d = o.optString("screen_name", "");
            user.n = o.optString("gender", "");
            user.A = o.optString("avatar_large", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
