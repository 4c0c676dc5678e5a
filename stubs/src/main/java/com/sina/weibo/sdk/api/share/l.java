// Stand-in for the Sina Weibo SDK (obfuscated name as the app calls it): com.sina.weibo.sdk.api.share.l, the WeiboShareSDK factory.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public final class l {
    private l() {
    }

    /** createWeiboAPI. */
    public static f a(Context context, String appKey) {
        return new f();
    }
}
