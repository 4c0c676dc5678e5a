/*
 * Builds a background that switches between a normal and a pressed drawable.
 */
package com.elvoria.common.dialog;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** 普通/按下两种状态的背景。 */
public final class DrawableSelector {
	private DrawableSelector() {
	}

	public static StateListDrawable create(Drawable normal, Drawable pressed) {
		StateListDrawable d = new StateListDrawable();
		// Pressed goes first, because a state list takes the first match and the empty state set
		// matches any state.
		d.addState(new int[] { android.R.attr.state_pressed }, pressed);
		d.addState(new int[] {}, normal);
		return d;
	}
}
