// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent.
// Plain stand-in: QQ is not reachable here; sign-in and shares report an error (sign-in did not happen),
// and the session is never valid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return notAvailable(listener);
    }

    public void logout(Context context) {
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public void setOpenId(String openId) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notAvailable(listener);
    }

    public static int notAvailable(IUiListener listener) {
        if (listener != null) listener.onError(new UiError(-1, "QQ is not available", null));
        return -1;
    }
}
