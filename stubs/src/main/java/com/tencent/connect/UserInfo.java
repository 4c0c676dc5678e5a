// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo.
// Plain stand-in: getUserInfo reports an error, QQ is not reachable.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.notAvailable(listener);
    }
}
