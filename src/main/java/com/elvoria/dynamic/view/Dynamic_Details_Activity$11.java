package com.elvoria.dynamic.view;

import com.elvoria.common.util.FileUtil;

/**
 * Task that hides the soft keyboard for inputEditText. It holds the activity until it runs.
 */
final class Dynamic_Details_Activity$11 implements Runnable {
	final Dynamic_Details_Activity activity;

	Dynamic_Details_Activity$11(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void run() {
	    FileUtil.hideKeyboard(this.activity, this.activity.inputEditText);
    }
}
