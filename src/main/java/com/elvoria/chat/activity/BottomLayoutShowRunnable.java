/*
 * Makes the bottom layout visible and fades it in using the activity's shared fade animation.
 */
package com.elvoria.chat.activity;

import android.view.View;

final class BottomLayoutShowRunnable implements Runnable
{
	final NewChatActivity activity;
	
	BottomLayoutShowRunnable(NewChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The duration is set on the shared animation each run, overwriting any other duration set
		// on it elsewhere.
		activity.fadeAnimation.setDuration(300L);
		// The layout fades in over 300 ms.
		activity.bottomLayout.setVisibility(View.VISIBLE);
		activity.bottomLayout.startAnimation(activity.fadeAnimation);
	}
}
