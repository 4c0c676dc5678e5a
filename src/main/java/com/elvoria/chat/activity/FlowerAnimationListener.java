/*
 * Shows the flower image while its animation runs and hides it at the end. It then clears the
 * flower message id, refreshes the chat list and schedules FlowerAnimResetRunnable to clear the
 * animating flag a second later.
 */
package com.elvoria.chat.activity;

import android.view.View;
import android.view.animation.Animation;

final class FlowerAnimationListener implements Animation.AnimationListener
{
	final NewChatActivity activity;
	/**
	 * The only constructor sets this to true, so the reset branch runs on every end.
	 */
	private final boolean resetFlower;
	
	FlowerAnimationListener(NewChatActivity activity)
	{
		this.activity = activity;
		this.resetFlower = true;
	}

	@Override
	public final void onAnimationStart(Animation arg0) {
		activity.flowerImage0.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// INVISIBLE keeps the flower's layout space.
		activity.flowerImage0.setVisibility(View.INVISIBLE);

		if (resetFlower) {
			NewChatActivity.flowerAnimMsgId = "";
			activity.flowerImage0.postDelayed(new FlowerAnimResetRunnable(this), 1000L);
			activity.chatAdapter.notifyDataSetChanged();
		}

		// Clearing comes last and detaches the finished animation from the view.
		activity.flowerImage0.clearAnimation();
	}
}
