// Stand-in for Umeng's com.umeng.analytics.MobclickAgent. Plain stand-in: events and errors go nowhere.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }

    public static void reportError(Context context, String error) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
