/*
 * Posted to run later, calling the activity's static finishPendingLoad with this activity outside
 * the current call stack.
 */
package com.elvoria.chat.activity;

final class DeferredUpdateRunnable implements Runnable
{
	final NewChatActivity activity;
	
	DeferredUpdateRunnable(NewChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run() {
		NewChatActivity.finishPendingLoad(activity);
	}
}
