/*
 * Serializable holder for a guard entry with ten string fields. Each field starts as an empty
 * string, so the getters return "" rather than null until a setter stores null.
 */
package com.elvoria.user.model;

import java.io.Serializable;

/**
 * 守护者信息 (tab_user_guard)
 */
public class UserGuardInfo implements Serializable {

	/**
	 * Fixed at 1. Changing it makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String userid = "";
	private String username = "";
	private String nickname = "";
	private String avatar = "";
	/**
	 * friendly, is_angel and the watch fields are kept as text, and nothing in this class parses
	 * them.
	 */
	private String friendly = "";
	private String is_angel = "";
	private String gender = "";
	private String watch_honor = "";
	private String watch_name = "";
	private String watch_type = "";

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		// Each setter stores its argument as given without checks, so passing null replaces the
		// empty default.
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getFriendly() {
		return friendly;
	}

	public void setFriendly(String friendly) {
		this.friendly = friendly;
	}

	public String getIs_angel() {
		return is_angel;
	}

	public void setIs_angel(String is_angel) {
		this.is_angel = is_angel;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getWatch_honor() {
		return watch_honor;
	}

	public void setWatch_honor(String watch_honor) {
		this.watch_honor = watch_honor;
	}

	public String getWatch_name() {
		return watch_name;
	}

	public void setWatch_name(String watch_name) {
		this.watch_name = watch_name;
	}

	public String getWatch_type() {
		return watch_type;
	}

	public void setWatch_type(String watch_type) {
		this.watch_type = watch_type;
	}
}
