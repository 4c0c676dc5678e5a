/*
 * Starts an animation loaded from a resource on a view, with the caller's fill-before choice and
 * listener. It also provides a no-op listener for callers that must pass one. Fill-after is always
 * on, so the view keeps the animation's final transform once it ends.
 */
package com.elvoria.common.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class ViewAnimator
{
	/**
	 * 
	 * @param context 上下文
	 * @param v 视图
	 * @param animId 动画Id
	 * @param animationListener 动画事件监听
	 */
	public static void startAnimation(Context context, View v, int animId, boolean fillBefore, Animation.AnimationListener animationListener)
	{
		Animation animation = AnimationUtils.loadAnimation(context, animId);
        animation.setFillBefore(fillBefore);//如果这里为false,则收起时跳转;为true动画执行时过度顺畅
		// Fill-after keeps the end state drawn on screen, but the view's layout position does not
		// change, so its touch area stays where it was.
		animation.setFillAfter(true);
		animation.setAnimationListener(animationListener);
		v.startAnimation(animation);
	}

    /** 空的动画监听器  */
    public static class EmptyAnimationListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
