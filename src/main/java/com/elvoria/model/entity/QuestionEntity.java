/*
 * Holds one question as an id and a text, both strings that start empty rather than null, with
 * plain getters and setters.
 */
package com.elvoria.model.entity;

import java.io.Serializable;

/**
 * 聊天问答中的问题
 */
public class QuestionEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String qid = "";
	private String qcontent = "";

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getQcontent() {
		return qcontent;
	}

	public void setQcontent(String qcontent) {
		this.qcontent = qcontent;
	}
}
