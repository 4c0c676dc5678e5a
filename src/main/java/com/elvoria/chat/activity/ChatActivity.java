/*
 * Keeps a static handle to the live instance so other code can reach the open chat through
 * getInstance, which returns null when none is open.
 */
package com.elvoria.chat.activity;

import android.os.Bundle;

/**
 * 与系统用户“8000”（小秘书）的聊天界面。
 */
public class ChatActivity extends NewChatActivity {
	private static ChatActivity current = null;

	public static ChatActivity getInstance() {
		return current;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (current == this) {
			current = null;
		}
	}
}
