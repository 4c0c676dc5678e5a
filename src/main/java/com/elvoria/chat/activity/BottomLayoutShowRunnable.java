package com.elvoria.chat.activity;

final class BottomLayoutShowRunnable implements Runnable
{
	final NewChatActivity activity;
	
	BottomLayoutShowRunnable(NewChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.fadeAnimation.setDuration(300L);
		// 0 is View.VISIBLE; the layout then fades in over 300 ms.
		activity.bottomLayout2.setVisibility(0);
		activity.bottomLayout2.startAnimation(activity.fadeAnimation);
	}
}
