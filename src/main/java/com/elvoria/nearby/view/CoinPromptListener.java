/*
 * Reacts to the buttons of a prompt dialog according to the error code it was built with. On ok,
 * 401 logs an event and offers the first share entry, 402 only logs, and 405 opens
 * FreeEarnCoinActivity. On cancel, 401 logs an event and 405 dismisses.
 */
package com.elvoria.nearby.view;

import android.content.Intent;

import com.elvoria.common.dialog.CustomizeDialog;
import com.elvoria.common.dialog.CustomzieHelp;
import com.elvoria.control.tools.EventReporter;
import com.elvoria.more.entity.ShareEntity;
import com.elvoria.more.helper.ShareHelper;
import com.elvoria.more.view.FreeEarnCoinActivity;

import java.util.List;

final class CoinPromptListener implements CustomizeDialog.DialogButtonListener {
	final UserInfoDetailActivity activity;
	private final int errno;
	CoinPromptListener(UserInfoDetailActivity activity,int errno){
		this.activity=activity;
		this.errno=errno;
	}
	@Override
	public void onButtonClick(CustomzieHelp.DialogPick result, CustomizeDialog thisDialogs, Object tagA, Object tagB) {
		if (result.equals(CustomzieHelp.DialogPick.ok)){
			if(errno==401){
				EventReporter.trackEvent(18);
				List<ShareEntity> list = ShareHelper.getShareEntities();
				// The share dialog appears only when the helper returns at least one entry; the
				// prompt is dismissed either way.
				if (list.size() > 0) {
					activity.showShareDialog(list.get(0));
				}
				thisDialogs.dismiss();
			}else if(errno==402){
				EventReporter.trackEvent(20);
				thisDialogs.dismiss();
			}else if(errno==405){
				// The prompt stays open behind the started activity on this path.
				Intent i=new Intent(activity, FreeEarnCoinActivity.class);
				activity.startActivity(i);
			}
		}else if(result.equals(CustomzieHelp.DialogPick.cancel)){
			if(errno==401){
				EventReporter.trackEvent(19);
			}else if(errno==405){
				thisDialogs.dismiss();
			}
		}
	}
}
