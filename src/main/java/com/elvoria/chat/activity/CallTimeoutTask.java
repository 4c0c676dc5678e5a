/*
 * Timer task that, when it fires, checks whether a tracked call message is still pending and, if
 * so, posts a timeout code to the activity's handler. Code 11 is sent on the caller side, when the
 * message goes to the target user with state 13 or 20; code 12 on the callee side, when the state
 * is 12.
 */
package com.elvoria.chat.activity;

import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;

import java.util.TimerTask;

final class CallTimeoutTask extends TimerTask
{
	final NewChatActivity activity;
	private final ChatMessage message;
	
	CallTimeoutTask(NewChatActivity activity, ChatMessage chatMessage)
	{
		this.activity = activity;
		this.message = chatMessage;
	}

	@Override
	public final void run() {
		// Nothing is sent when no call is active, meaning callingUserId is empty, or when the
		// message has no id.
		if (StringUtil.isEmpty(NewChatActivity.callingUserId) || StringUtil.isEmpty(message.getMsgID()) || message == null)
			return;

		// The side is told apart by the recipient: a message addressed to targetUserId belongs to
		// the caller.
		if (message.getToUserid().equals(activity.targetUserId)) {
			if (message.getState() == 13 || message.getState() == 20) {
				AppLogs.logWarning("calltimer", "主叫开始主动超时");
				// caller timeout
				activity.messageHandler.sendEmptyMessage(11);
			}
		} else if (message.getState() == 12) {
			AppLogs.logWarning("calltimer", "被叫开始主动超时");
			// callee timeout
			activity.messageHandler.sendEmptyMessage(12);
		}
	}
}
