/*
 * Holds one answer as an id and a text, both strings that start empty rather than null, with plain
 * getters and setters.
 */
package com.elvoria.model.entity;

import java.io.Serializable;

/**
 * 聊天问答中的一个答案
 */
public class AnswerEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String aid = "";
	private String acontent = "";

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getAcontent() {
		return acontent;
	}

	public void setAcontent(String acontent) {
		this.acontent = acontent;
	}
}
