package com.elvoria.dynamic.view;

import android.content.Intent;

import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.control.util.StringUtil;
import com.elvoria.more.view.MyInfoActivity;
import com.elvoria.nearby.view.UserInfoDetailActivity;
import com.telrivio.ApplicationBase;

final class Dynamic_Details_Activity$16 implements MenuDialog.ActionDialogListener {
	final Dynamic_Details_Activity activity;

	Dynamic_Details_Activity$16(Dynamic_Details_Activity activity) {
	    this.activity = activity;
	}

	@Override
	public final void onMenuItemClick(int i, MenuDialog actionDialog) {
	    Intent intent1;
	    switch (i) {
	    case 1: // attention
	    	Dynamic_Details_Activity.access$11700(this.activity);
	        if (this.activity.isFollowed) {
		        // This sends 2 when already followed and 1 otherwise. isFollowed is not changed
		        // here.
		        Dynamic_Details_Activity.access$11000(this.activity, this.activity.blogUserId, 2);
	        } else {
		        Dynamic_Details_Activity.access$11000(this.activity, this.activity.blogUserId, 1);
	        }
	        break;
	    case 2: // info
	        // An empty blogUserId opens nothing.
	        if (StringUtil.isNotEmpty(this.activity.blogUserId)) {
	            // The user's own posts open MyInfoActivity and others open UserInfoDetailActivity.
	            // Both get the id under "userid".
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
