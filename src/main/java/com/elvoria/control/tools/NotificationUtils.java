/*
 * Cancels every notification posted by this app, getting NotificationManager from the application
 * context held in AppState.app.
 */
package com.elvoria.control.tools;

import android.app.NotificationManager;
import android.content.Context;

import com.elvoria.control.config.AppState;

public final class NotificationUtils {

	static long lastTime = 0;

	public static void cancelAllNotifications() {
		final Context context = AppState.app;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

}
