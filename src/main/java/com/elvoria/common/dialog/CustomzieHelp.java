/*
 * Groups the enums that dialogs use for the pressed button, the buttons shown, the title icon, and
 * a menu item's new marker.
 */
package com.elvoria.common.dialog;

/** 对话框用到的枚举。 */
public final class CustomzieHelp {
	private CustomzieHelp() {
	}

	/** 按下的按钮 */
	public enum DialogPick {
		ok, cancel, retry
	}

	/** 显示哪些按钮 */
	public enum DialogType {
		None, ok, cancel, ok_cancel, ok_cancel_retry
	}

	/** 标题图标 */
	public enum DialogsIco {
		None, Error, General, Warning, Logo
	}

	/** 菜单项的“新”标记 */
	public enum AppNewTipType {
		NONE
	}
}
