/*
 * Smoothly scrolls the chat list by target minus current pixels over 300 ms; for example, target
 * 800 and current 500 scroll 300 pixels, and a negative difference scrolls the other way.
 */
package com.elvoria.chat.activity;

final class ScrollRunnable implements Runnable 
{
	final NewChatActivity activity;
	private final int target;
	private final int current;
	
	ScrollRunnable(NewChatActivity activity, int target, int current)
	{
		this.activity = activity;
		this.target = target;
		this.current = current;
	}

	@Override
	public final void run() {
		activity.chatListView.smoothScrollBy(target - current, 300);
	}
}
