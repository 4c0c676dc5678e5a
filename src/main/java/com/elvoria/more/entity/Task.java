/*
 * Holds one coin task's id, name, reward and status as strings that start empty. Only status has a
 * setter; the other fields have getters only.
 */
package com.elvoria.more.entity;

import java.io.Serializable;

/**
 * 赚金币任务。status: "1" 未领取, "2" 已领取, "3" 已完成。
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String goldcoin = "";
	private String status = "";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getGoldcoin() {
		return goldcoin;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
