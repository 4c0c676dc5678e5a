/*
 * Registers each chat screen with SipMessageReceiver in onCreate and removes it in onDestroy
 * through cleanUp, so messages reach only screens that are alive.
 */
package com.elvoria.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dorrerel.tools.SharePreferenceHelp;
import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.common.receiver.SipMessageReceiver;
import com.elvoria.view.BaseFragmentActivity;
import com.telrivio.ApplicationBase;

/**
 * 聊天界面的基类：登录用户 id，并作为 SipMessageReceiver 的消息监听者转发新消息与已读回执。
 */
public class ChatBaseActivity extends BaseFragmentActivity implements SipMessageReceiver.MessageListener {
	/** 登录用户 id（偏好 userid） */
	protected String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
		// The contains check keeps one registration per screen, so each message is delivered to it
		// once.
		if (!SipMessageReceiver.listeners.contains(this)) {
			SipMessageReceiver.listeners.add(this);
		}
	}

	@Override
	protected void onDestroy() {
		cleanUp();
		super.onDestroy();
	}

	/** 页面内容的根布局 */
	public View getContentLayout() {
		// Returns the view passed to setContentView, the first child of the content frame; null
		// before that call.
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	/** 不再接收消息 */
	public void cleanUp() {
		SipMessageReceiver.listeners.remove(this);
	}

	@Override
	public void onChatMessage(ChatMessage message) {
		// Subclasses override onMessageReceived rather than this listener method.
		onMessageReceived(message);
	}

	/** 收到新消息 */
	public void onMessageReceived(ChatMessage message) {
	}

	/** 消息发送状态改变 */
	public void onMessageStateChanged(String fromUserid, String toUserid, String msgID, int status, int msgState) {
	}

	/** 对方已读 */
	@Override
	public void onMessageRead(String msgID) {
	}
}
