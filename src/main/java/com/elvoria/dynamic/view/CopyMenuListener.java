/*
 * Handles a text copy menu: item 1 copies the dialog's string data to the clipboard and confirms
 * with a toast.
 */
package com.elvoria.dynamic.view;

import android.text.ClipboardManager;

import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.control.toast.ToastHelper;

final class CopyMenuListener implements MenuDialog.ActionDialogListener {
	final Dynamic_Details_Activity activity;

	CopyMenuListener(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void onMenuItemClick(int i, MenuDialog actionDialog) {
	    switch (i) {
	        case 1:
	            // The dialog data must be a String here, or this cast throws.
	            String commentExt = (String) actionDialog.getData();
	            ((ClipboardManager) this.activity.getSystemService("clipboard")).setText(commentExt);
	            ToastHelper.showToast(this.activity, "复制成功", 1);
	            return;
	        // Any other index, including 0, does nothing.
	        default:
	            return;
	    }
    }
}
