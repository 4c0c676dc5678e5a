/*
 * Serializable user id and avatar pair with getters only; both fields start as empty strings
 * rather than null.
 */
package com.elvoria.dynamic.entity;

import java.io.Serializable;

/**
 * 说说点赞用户 (an element of "member_list")
 */
public class BlogMemberEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userid = "";// 用户ID
	private String avatar = "";// 头像

	public String getUserid() {
		return userid;
	}

	public String getAvatar() {
		return avatar;
	}
}
