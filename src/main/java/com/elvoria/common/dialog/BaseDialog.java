/*
 * Dialog base that drops the title bar and makes the window background transparent, so subclass
 * layouts draw their own frame. It holds two tags for the ok and cancel callbacks, plus helpers
 * for pixel sizes.
 */
package com.elvoria.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/** 无标题、透明背景的对话框基类，带两个随按钮回调带回的用户数据。 */
public class BaseDialog extends Dialog {
	protected Window window;
	protected boolean showIcon = true;
	private Object userDataA;
	private Object userDataB;

	public BaseDialog(Context context) {
		super(context);
		// The title feature must be requested before content is set, so this happens in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Replaces the window's attributes with the given params as a whole.
	 */
	protected void applyWindowAttributes(WindowManager.LayoutParams params) {
		getWindow().setAttributes(params);
	}

	/** 确定按钮回调带回的数据 */
	public void setOkTag(Object tag) {
		userDataA = tag;
	}

	/** 取消按钮回调带回的数据 */
	public void setCancelTag(Object tag) {
		userDataB = tag;
	}

	/**
	 * Returns what setOkTag stored.
	 */
	public Object getUserDataA() {
		return userDataA;
	}

	/**
	 * Returns what setCancelTag stored.
	 */
	public Object getUserDataB() {
		return userDataB;
	}

	protected int dpToPx(int dp) {
		// Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	protected int getScreenWidth() {
		return getContext().getResources().getDisplayMetrics().widthPixels;
	}
}
