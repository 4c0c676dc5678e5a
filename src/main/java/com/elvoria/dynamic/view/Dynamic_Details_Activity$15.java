package com.elvoria.dynamic.view;

import android.text.ClipboardManager;

import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.util.FileUtil;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.dynamic.entity.CommentsInfo;

final class Dynamic_Details_Activity$15 implements MenuDialog.ActionDialogListener {
	final Dynamic_Details_Activity activity;

	Dynamic_Details_Activity$15(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void onMenuItemClick(int i, MenuDialog actionDialog) {
	    // Items are 0 reply, 1 copy, and 2, which passes the comment id to access$12000.
	    CommentsInfo entity = (CommentsInfo) actionDialog.getData();
	    ClipboardManager cmb;
	    switch (i) {
	    case 0: // reply
	    	// The reply target comes from the comment, including its blog_id, which overwrites the
	    	// activity's blogId.
	    	this.activity.blogId = entity.blog_id;
	        this.activity.replyUserId = entity.userid;
	        this.activity.replyNickname = entity.nickname;
	        // For example, nickname "Ann" gives the hint "回复@Ann:".
	        this.activity.hintText = "回复@".concat(this.activity.replyNickname).concat(":");
	        this.activity.inputEditText.setHint(this.activity.hintText);
	        if (this.activity.inputLayout != null) {
	            // 0 is View.VISIBLE.
	            this.activity.inputLayout.setVisibility(0);
	        }
	        if (this.activity.inputEditText != null) {
	            FileUtil.showKeyboard(this.activity, this.activity.inputEditText);
	            break;
	        }
	        break;
	    case 1: // copy
	        cmb = (ClipboardManager) this.activity.getSystemService("clipboard");
	        // Copy shows its toast only when the comment text is non-null.
	        if (entity != null && entity.getComments() != null) {
		        cmb.setText(entity.getComments());
		        ToastHelper.showToast(this.activity, "复制成功", 1);
	        }
	        break;
	    case 2:
	    	Dynamic_Details_Activity.access$12000(this.activity, entity.getId());
	        break;
	    }
    }
}
