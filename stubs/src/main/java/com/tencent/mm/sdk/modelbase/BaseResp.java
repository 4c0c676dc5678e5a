// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: WeChat's answer (errCode, type).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public abstract int getType();
}
