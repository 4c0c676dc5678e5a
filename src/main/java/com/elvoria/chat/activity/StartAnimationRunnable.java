package com.elvoria.chat.activity;

import android.view.animation.Animation;

/**
 * Starts the given animation on the falling flower image whenever this runnable is executed.
 */
final class StartAnimationRunnable implements Runnable
{
	final NewChatActivity activity;
	private final Animation animation;
	
	StartAnimationRunnable(NewChatActivity activity, Animation animation)
	{
		this.activity = activity;
		this.animation = animation;
	}

	@Override
	public final void run() {
		activity.flowerImage0.startAnimation(animation);
	}
}
