/*
 * Shows short toasts for the whole app from any thread by posting each request to a handler on the
 * main looper. The single static toast field is read and written only inside those posted
 * runnables, so show and cancel requests run on the main thread in the order they were posted.
 */
package com.elvoria.control.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telrivio.ApplicationBase;

/**
 * 全局提示: 在主线程上显示一个 Toast, 新的提示替换旧的.
 */
public class MessageUtil {

	private static MessageUtil instance;
	private static Toast toast;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static MessageUtil getInstance() {
		if (instance == null) {
			instance = new MessageUtil();
		}
		return instance;
	}

	public static void showToast(final String message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Cancelling the previous toast first means rapid calls replace the message on
				// screen rather than queueing behind it.
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(ApplicationBase.instance, message, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	public static void cancelToast() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
			}
		});
	}
}
