/*
 * Plain holder for one chat partner's input preference and unsent draft text. Nothing here checks
 * or stores the values.
 */
package com.elvoria.user.model;

/**
 * 聊天输入习惯: 输入方式及草稿 (表 UserBehavior)
 */
public class UserBehavior {

	private String toUserId;
	/**
	 * Stays 0 until set.
	 */
	private int inputWay;
	private String draft;

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public int getInputWay() {
		return inputWay;
	}

	public void setInputWay(int inputWay) {
		this.inputWay = inputWay;
	}

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}
}
