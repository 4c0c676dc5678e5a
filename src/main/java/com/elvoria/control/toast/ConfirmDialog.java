/*
 * Wraps a CustomizeDialog and forwards the title, message, window, show and dismiss to it.
 * setButtons adapts the dialog's four-argument button callback to ConfirmListener, which receives
 * only the pressed button.
 */
package com.elvoria.control.toast;

import android.content.Context;
import android.view.Window;

import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp.DialogPick;
import com.elvoria.common.dialog.CustomzieHelp.DialogType;
import com.elvoria.common.dialog.CustomzieHelp.DialogsIco;

/** 确认框：CustomizeDialog 加只带按下按钮的回调。 */
public final class ConfirmDialog {
	private final CustomizeDialog dialog;

	public ConfirmDialog(Context context) {
		dialog = new CustomizeDialog(context);
	}

	public Window getWindow() {
		return dialog.getWindow();
	}

	public void setTitle(String title) {
		dialog.setTitle(title);
	}

	public void setMessage(String message) {
		dialog.showCenterMessage(message);
	}

	/** CustomizeDialog 总是隐去标题图标（见其 updateTitleLayout），所以图标不显示。 */
	public void setIcon(DialogsIco icon) {
	}

	public void setButtons(DialogType type, final ConfirmListener listener) {
		// The dialog and the two extra values are dropped. With a null listener, a button does
		// nothing beyond CustomizeDialog's own handling.
		dialog.setButtons(type, new CustomizeDialog.DialogButtonListener() {
			@Override
			public void onButtonClick(DialogPick pick, CustomizeDialog d, Object a, Object b) {
				if (listener != null) {
					listener.onPick(pick);
				}
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public interface ConfirmListener {
		void onPick(DialogPick pick);
	}
}
