/*
 * Listens to an animation and acts only when it ends, hiding the cancel image, the album button
 * icon and the bottom bar; start and repeat do nothing.
 */
package com.elvoria.chat.activity;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndHider implements Animation.AnimationListener 
{
	final NewChatActivity activity;
	
	AnimationEndHider(NewChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation arg0) {
		activity.cancelImage.setVisibility(View.GONE);
		// Only the cancel image has its animation detached; the other two views are just hidden.
		activity.cancelImage.clearAnimation();
		activity.albumButtonIcon.setVisibility(View.GONE);
		activity.bottomBar.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation arg0) {}

	@Override
	public final void onAnimationStart(Animation arg0) {}
}
