// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX: the share request
// (message, scene 0 chat / 1 timeline).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }
}
