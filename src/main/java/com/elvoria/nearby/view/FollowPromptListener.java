/*
 * Reacts to the buttons of a follow-related prompt according to the code it was built with. On ok,
 * 0 opens the chat page, 401 logs an event and offers the first share entry, and 402 only logs. On
 * cancel, only 401 acts, logging and dismissing.
 */
package com.elvoria.nearby.view;

import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.helper.ShareHelper;

import java.util.List;

final class FollowPromptListener implements CustomizeDialog.DialogButtonListener {
	final UserInfoDetailActivity activity;
	private final int errno;
	FollowPromptListener(UserInfoDetailActivity activity,int errno){
		this.activity=activity;
		this.errno=errno;
	}
	@Override
	public void onButtonClick(CustomzieHelp.DialogPick result, CustomizeDialog thisDialogs, Object tagA, Object tagB) {
		if (result.equals(CustomzieHelp.DialogPick.ok)){
			// The dialog is not dismissed here before the chat page opens.
			if(errno==0){
				activity.openChatPage();
			}else if(errno==401){
				EventReporter.trackEvent(14);
				List<ShareEntity> list = ShareHelper.getShareEntities();
				// With no share entries the prompt is still dismissed.
				if (list.size() > 0) {
					activity.showShareDialog(list.get(0));
				}
				thisDialogs.dismiss();
			}else if(errno==402){
				EventReporter.trackEvent(16);
				thisDialogs.dismiss();
			}
		}else if(result.equals(CustomzieHelp.DialogPick.cancel)){
			if(errno==401) {
				EventReporter.trackEvent(15);
				thisDialogs.dismiss();
			}
		}
	}
}
