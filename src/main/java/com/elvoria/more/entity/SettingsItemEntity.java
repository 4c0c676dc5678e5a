/*
 * Holds one settings row whose title, description and switch flag are fixed at construction. Only
 * checked can change afterwards, through setChecked.
 */
package com.elvoria.more.entity;

/**
 * 设置列表中的一行：标题、说明，是否带开关以及开关状态。
 */
public class SettingsItemEntity {

	private String title;
	private String desc;
	private boolean isSwitch;
	private boolean checked;

	public SettingsItemEntity(String title, String desc, boolean isSwitch, boolean checked) {
		this.title = title;
		this.desc = desc;
		this.isSwitch = isSwitch;
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isSwitch() {
		return isSwitch;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
