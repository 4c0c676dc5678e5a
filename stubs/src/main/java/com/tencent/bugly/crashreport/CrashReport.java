// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport.
// Plain stand-in: takes the settings and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {
    private CrashReport() {
    }

    /**
     * Empty body: Bugly's initCrashReport starts crash capture and reporting, while this stub
     * captures and sends nothing.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static void putUserData(Context context, String key, String value) {
    }

    public static void setUserId(String userId) {
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String channel) {
            return this;
        }

        public UserStrategy setAppReportDelay(long delayMs) {
            return this;
        }

        public UserStrategy setAppVersion(String version) {
            return this;
        }
    }
}
