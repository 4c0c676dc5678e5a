/*
 * Runnable that hides the soft keyboard for the details screen's input field; it reads
 * inputEditText only when it runs.
 */
package com.elvoria.dynamic.view;

import com.elvoria.common.util.KeyboardUtil;

final class HideKeyboardRunnable implements Runnable {
	final Dynamic_Details_Activity activity;

	HideKeyboardRunnable(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void run() {
	    KeyboardUtil.hideKeyboard(this.activity, this.activity.inputEditText);
    }
}
