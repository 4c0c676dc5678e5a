// Stand-in for Umeng's com.umeng.analytics.AnalyticsConfig. Plain stand-in: keeps nothing.
package com.umeng.analytics;

public final class AnalyticsConfig {
    private AnalyticsConfig() {
    }

    public static void setChannel(String channel) {
    }
}
