/*
 * Shows the same toast five times, one second apart, then cancels it.
 */
package com.elvoria.chat.activity;

import android.widget.Toast;

final class ToastRepeatRunnable implements Runnable 
{
	final NewChatActivity activity;
	private final int repeatCount;
	private final Toast toast;
	int count;
	
	ToastRepeatRunnable(NewChatActivity activity, Toast toast)
	{
		this.activity = activity;
		this.repeatCount = 5;
		this.toast = toast;
		this.count = 0;
	}

	@Override
	public final void run() {
		// count is a field, so running the same instance a second time skips the loop and only
		// cancels the toast.
		while (count < repeatCount) {
			toast.show();
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException localInterruptedException) {}
			count = 1 + count;
		}
		toast.cancel();
	}
}
