/*
 * Posted as a Runnable to make the chat adapter redraw its list from its current data.
 */
package com.elvoria.chat.activity;

final class AdapterRefreshRunnable implements Runnable
{
	final NewChatActivity activity;
	
	AdapterRefreshRunnable(NewChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.chatAdapter.notifyDataSetChanged();
	}
}
