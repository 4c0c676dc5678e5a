/*
 * Pairs a display string with an int state for one dialog list row. The only constructor sets
 * both, and setters can change them later.
 */
package com.elvoria.more.entity;

import java.io.Serializable;

public class DialogListEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String			showStr			= "";
	private int				state			= 0;

	public DialogListEntity(String showStr, int state) {
		this.showStr = showStr;
		this.state = state;
	}

	public String getShowStr() {
		return showStr;
	}

	public void setShowStr(String showStr) {
		this.showStr = showStr;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "DialogListEntity [showStr=" + showStr + ", state=" + state + "]";
	}

}
