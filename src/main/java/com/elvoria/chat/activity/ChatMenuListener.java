/*
 * Handles the chat's options menu: id 4 opens the target user's profile, 5 and 6 log an event and
 * open the report or block dialog, 7 clears the chat history and 8 requests avatar verification
 * from the target user.
 */
package com.elvoria.chat.activity;

import android.content.Intent;

import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.nearby.view.UserInfoDetailActivity;

final class ChatMenuListener implements MenuDialog.ActionDialogListener
{
	final NewChatActivity activity;
	
	ChatMenuListener(NewChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onMenuItemClick(int id, MenuDialog menudialog) {
		switch(id){ 
		case 4:  
			Intent intent = new Intent(activity, UserInfoDetailActivity.class); 
			intent.putExtra("userid", activity.targetUserId);
			activity.startActivity(intent);
	        // Each handled id closes the dialog; any other id leaves it open.
	        menudialog.dismiss();
			break;
		case 5: // 举报
			EventReporter.trackEvent(36);
			activity.showReportDialog();
			menudialog.dismiss(); 
			break;
		case 6: // 添加黑名单
			EventReporter.trackEvent(37);
			activity.showBlockDialog(); 
			menudialog.dismiss(); 
			break;
		case 7: // 清空聊天记录
			activity.clearChatHistory();
			menudialog.dismiss(); 
			break;
		case 8:
			// Here the dialog is closed before the request is sent, unlike the other cases.
			menudialog.dismiss(); 
			NewChatActivity.requestInviteAvatarVerify(activity, activity.targetUserId);
			break;
		default: 
		} 
	}
}
