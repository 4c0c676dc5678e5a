/*
 * Acts on the menu opened for a comment on the details screen, using the CommentsInfo the dialog
 * carries. Reply stores the blog, the author's id and the nickname on the activity, then opens the
 * input box with a "回复@nickname:" hint. Copy puts the comment text on the clipboard and shows a
 * toast. The third item hands the comment id to the activity.
 */
package com.elvoria.dynamic.view;

import android.text.ClipboardManager;
import android.view.View;

import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.common.util.KeyboardUtil;
import com.elvoria.control.toast.ToastHelper;
import com.elvoria.dynamic.entity.CommentsInfo;

final class CommentMenuListener implements MenuDialog.ActionDialogListener {
	final Dynamic_Details_Activity activity;

	CommentMenuListener(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void onMenuItemClick(int i, MenuDialog actionDialog) {
	    // Items are 0 reply, 1 copy, and 2, which passes the comment id to deleteComment.
	    CommentsInfo entity = (CommentsInfo) actionDialog.getData();
	    ClipboardManager cmb;
	    switch (i) {
	    case 0: // reply
	    	// These activity fields are shared state, so anything that later reads replyUserId or
	    	// replyNickname sees this comment's author.
	    	this.activity.blogId = entity.blog_id;
	        this.activity.replyUserId = entity.userid;
	        this.activity.replyNickname = entity.nickname;
	        this.activity.hintText = "回复@".concat(this.activity.replyNickname).concat(":");
	        // setHint runs before the null check below, so inputEditText must already be non-null
	        // when reply is chosen.
	        this.activity.inputEditText.setHint(this.activity.hintText);
	        if (this.activity.inputLayout != null) {
	            this.activity.inputLayout.setVisibility(View.VISIBLE);
	        }
	        if (this.activity.inputEditText != null) {
	            KeyboardUtil.showKeyboard(this.activity, this.activity.inputEditText);
	            break;
	        }
	        break;
	    case 1: // copy
	        // This is the older android.text ClipboardManager, whose setText takes a CharSequence;
	        // an entity with null content copies nothing and shows no toast.
	        cmb = (ClipboardManager) this.activity.getSystemService("clipboard");
	        if (entity != null && entity.getContent() != null) {
		        cmb.setText(entity.getContent());
		        ToastHelper.showToast(this.activity, "复制成功", 1);
	        }
	        break;
	    case 2:
	    	this.activity.deleteComment(entity.getId());
	        break;
	    }
    }
}
