/*
 * Acts on the details screen's menu for the blog's author. Item 1 shows a wait dialog and asks the
 * activity to change the follow state. Item 2 opens the author's profile. Any other item does
 * nothing.
 */
package com.elvoria.dynamic.view;

import android.content.Intent;

import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.telrivio.ApplicationBase;

final class MoreMenuListener implements MenuDialog.ActionDialogListener {
	final Dynamic_Details_Activity activity;

	MoreMenuListener(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void onMenuItemClick(int i, MenuDialog actionDialog) {
	    Intent intent1;
	    switch (i) {
	    case 1: // attention
	    	this.activity.showWaitDialog();
	        // The action code is 2 when the author is already followed and 1 otherwise.
	        if (this.activity.isFollowed) {
		        this.activity.changeFollow(this.activity.blogUserId, 2);
	        } else {
		        this.activity.changeFollow(this.activity.blogUserId, 1);
	        }
	        break;
	    case 2: // info
	        // An empty author id opens nothing. An id equal to the logged-in user's opens
	        // MyInfoActivity, and any other id opens UserInfoDetailActivity; both pass the id as
	        // "userid".
	        if (StringUtil.isNotEmpty(this.activity.blogUserId)) {
	            if (this.activity.blogUserId.equals(ApplicationBase.userInfo.getUserid())) {
	            	intent1 = new Intent(this.activity, MyInfoActivity.class);
	                intent1.putExtra("userid", this.activity.blogUserId);
	    	        this.activity.openActivity(intent1);
	            	break;
	            }
	        	intent1 = new Intent(this.activity, UserInfoDetailActivity.class);
				intent1.putExtra("userid", this.activity.blogUserId);
	    	    this.activity.openActivity(intent1);
	        }
	        break;
		default:
			break;
	    }
    }
}
