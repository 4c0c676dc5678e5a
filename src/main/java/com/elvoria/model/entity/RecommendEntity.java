/*
 * Holds one recommended user's id, nickname and avatar as strings that start empty rather than
 * null, so a field that is never set still reads as an empty string.
 */
package com.elvoria.model.entity;

import java.io.Serializable;

/**
 * 推荐列表中的一个用户
 */
public class RecommendEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid = "";
	private String nickname = "";
	private String avatar = "";

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
