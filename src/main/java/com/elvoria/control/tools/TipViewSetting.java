/*
 * Holds a nested enum of tip kinds and a static SharedPreferences field that starts null.
 */
package com.elvoria.control.tools;

import android.content.SharedPreferences;

public final class TipViewSetting {
	private static SharedPreferences preferences = null;

	// Tip类型
	public static enum TipType {
		Contact,
		Friend,

		Message,
		Chat,

		CreatePhoneChat,
		MessChating,// 电话、短信聊天室
		Calling;
	}
}
