/*
 * Holds a login response and the saved login state as strings that start empty, plus the public
 * result code and message. errno and content have getters but no setters, so they are written
 * directly or by a deserializer.
 */
package com.elvoria.user.model;

import java.io.Serializable;

/**
 * 登录信息 (tab_user_login)
 */
public class UserLoginInfo implements Serializable {

	/**
	 * Fixed so that instances serialized earlier stay readable after fields change.
	 */
	private static final long serialVersionUID = 1L;

	/** 登录接口返回码及提示 */
	public int errno = 0;
	public String content = "";

	/**
	 * As with errno, each field name is also its JSON key under Gson's default name mapping.
	 */
	private String userid = "";
	private String loginUserName = "";
	private String userCountry = "";
	private String userPassword = "";
	private String token = "";
	private String gender = "";
	private String avatar = "";
	private String isblank = "";
	/**
	 * The login time is kept as text, and this class does no parsing or formatting of it.
	 */
	private String userloginTime = "";

	public int getErrno() {
		return errno;
	}

	public String getContent() {
		return content;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public void setLoginUserName(String loginUserName) {
		this.loginUserName = loginUserName;
	}

	public String getUserCountry() {
		return userCountry;
	}

	public void setUserCountry(String userCountry) {
		this.userCountry = userCountry;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIsblank() {
		return isblank;
	}

	public void setIsblank(String isblank) {
		this.isblank = isblank;
	}

	public String getUserloginTime() {
		return userloginTime;
	}

	public void setUserloginTime(String userloginTime) {
		this.userloginTime = userloginTime;
	}
}
