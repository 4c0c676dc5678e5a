// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory.
// Plain stand-in: WeChat is never installed, so nothing registers, no request is sent (sign-in, share and
// pay never happen, pay never reports success) and no intent carries an answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return false;
            }

            public void unregisterApp() {
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
