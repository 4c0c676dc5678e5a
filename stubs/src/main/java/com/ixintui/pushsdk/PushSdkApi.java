// Stand-in for the ixintui push SDK's com.ixintui.pushsdk.PushSdkApi. Plain stand-in: registers nothing,
// no push arrives.
package com.ixintui.pushsdk;

import android.content.Context;

public final class PushSdkApi {
    private PushSdkApi() {
    }

    public static void register(Context context, int appKey, String channel, String version) {
    }

    public static void enableStat(Context context, boolean enabled) {
    }
}
