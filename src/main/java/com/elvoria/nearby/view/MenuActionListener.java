/*
 * Dispatches the tags of the profile's action menu. 1 logs an event and shows the report menu, 2
 * logs and shows the block dialog, and 3 toggles following. 4 logs and opens a chat, and 5 opens
 * the gift shop for the viewed user. Other tags are ignored.
 */
package com.elvoria.nearby.view;

import android.content.Intent;

import com.elvoria.chat.activity.ChatActivity;
import com.elvoria.chat.activity.GiftShopActivity;
import com.elvoria.common.dialog.MenuDialog;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.nearby.task.FollowUserTask;
import com.elvoria.nearby.task.UnfollowUserTask;

final class MenuActionListener implements MenuDialog.ActionDialogListener {
	final UserInfoDetailActivity activity;
	MenuActionListener(UserInfoDetailActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onMenuItemClick(int tag, MenuDialog thisDiaLogs) {
		switch (tag) {
		case 1:
			EventReporter.trackEvent(27);
			activity.showReportMenu();
			break;
		case 2:
			EventReporter.trackEvent(28);
			activity.showBlockDialog();
			break;
		case 3:
			// isFollowing picks the task, so it must reflect the current state before the menu is
			// used.
			if (activity.isFollowing) {
				new UnfollowUserTask(activity).execute(new String[]{String.valueOf(activity.userId)});
			} else {
				// The waiting dialog shows before the follow task starts.
				activity.showLoadingDialog();
				new FollowUserTask(activity).execute(new String[]{activity.userId});
			}
			break;
		case 4: //私聊
			EventReporter.trackEvent(13);
			// Only the id 8000 goes straight to ChatActivity with the stored distance; every other
			// id, and a null one, goes through openChatPage.
			if (activity.userId != null && activity.userId.equals("8000")) {
				Intent chatIntent = new Intent(activity,ChatActivity.class);
				chatIntent.putExtra("userid", activity.userId);
				chatIntent.putExtra("distance", activity.distance);
				activity.startActivity(chatIntent);
			} else {
				activity.openChatPage();
			}
			break;
		case 5:
			Intent intent = new Intent(activity,GiftShopActivity.class);
			intent.putExtra("userId", activity.userId);
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
