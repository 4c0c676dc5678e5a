/*
 * Plays the gift_dialog_show animation on the ImageView given at construction each time it runs.
 */
package com.elvoria.nearby.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.telrivio.R;

final class GiftAnimationRunnable implements Runnable {
	final UserInfoDetailActivity activity;
	private final ImageView view;
	GiftAnimationRunnable(UserInfoDetailActivity activity,ImageView view){
		this.activity=activity;
		this.view=view;
	}
	@Override
	public final void run() {
		// The animation is loaded fresh on each run, using the activity as context.
		Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.gift_dialog_show);
		view.startAnimation(fadeIn);
	}
}
