/*
 * Starts a call by opening NewChatActivity for the peer with callout set to true, from the
 * application context.
 */
package com.elvoria.callclient.call;

import android.content.Intent;

import com.elvoria.chat.activity.NewChatActivity;
import com.elvoria.user.model.UserInfo;
import com.telrivio.ApplicationBase;

/**
 * 发起语音通话：打开与对方的聊天页，由聊天页拨出（callout）。
 */
public class CallLauncher {

	public static void launchCall(UserInfo userInfo) {
		Intent intent = new Intent(ApplicationBase.instance, NewChatActivity.class);
		intent.putExtra("userid", userInfo.getUserid());
		intent.putExtra("callout", true);
		// Required because the activity is started from the application context, not from an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ApplicationBase.instance.startActivity(intent);
	}
}
