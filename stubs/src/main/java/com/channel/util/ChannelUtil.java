// Stand-in for com.channel.util.ChannelUtil: the install channel from the package's meta-data
// ("UMENG_CHANNEL" or "CHANNEL"), else the given default.
package com.channel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ChannelUtil {
    private ChannelUtil() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel == null) channel = info.metaData.get("CHANNEL");
                if (channel != null && channel.toString().length() > 0) return channel.toString();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return defaultChannel;
    }
}
