/*
 * Extends the share-info response with thirteen user-profile strings, such as the id, names,
 * gender, age, completeness percent and the watch fields. All fields start as empty strings, so
 * the no-arg constructor yields a blank but non-null profile. The full constructor overwrites
 * every field and may set nulls.
 */
package com.elvoria.more.entity;

import com.elvoria.model.net.album.ShareInfoResponse;

import java.io.Serializable;

public class WatchEntity extends ShareInfoResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid = "";
	private String avatar = "";
	private String username = "";
	private String nickname = "";
	private String gender = "";
	/**
	 * Age, friendly and percent are text, not numbers; nothing here parses or range-checks them.
	 */
	private String age = "";
	private String friendly = "";
	private String percent = ""; // 资料完整度
	/**
	 * is_angel is a string flag, and this class enforces no fixed set of values for it.
	 */
	private String is_angel = "";
	private String description = ""; // 自我描述
	private String watch_honor = ""; // 荣誉
	private String watch_type = "";
	private String watch_name = "";

	/**
	 * Calls the superclass no-arg constructor and keeps the empty-string defaults.
	 */
	public WatchEntity() {
		super();
	}

	/**
	 * Parameters follow field declaration order and are all Strings, so a swapped pair such as
	 * gender and age compiles without error. The superclass no-arg constructor runs first.
	 */
	public WatchEntity(String userid, String avatar, String username, String nickname, String gender, String age,
			String friendly, String percent, String is_angel, String description, String watch_honor, String watch_type,
			String watch_name) {
		super();
		this.userid = userid;
		this.avatar = avatar;
		this.username = username;
		this.nickname = nickname;
		this.gender = gender;
		this.age = age;
		this.friendly = friendly;
		this.percent = percent;
		this.is_angel = is_angel;
		this.description = description;
		this.watch_honor = watch_honor;
		this.watch_type = watch_type;
		this.watch_name = watch_name;
	}

	@Override
	public String toString() {
		// Prints only the fields declared here; nothing inherited from ShareInfoResponse appears.
		return "WatchEntity [userid=" + userid + ", avatar=" + avatar + ", username=" + username + ", nickname="
				+ nickname + ", gender=" + gender + ", age=" + age + ", friendly=" + friendly + ", percent=" + percent
				+ ", is_angel=" + is_angel + ", description=" + description + ", watch_honor=" + watch_honor
				+ ", watch_type=" + watch_type + ", watch_name=" + watch_name + "]";
	}

	public String getWatch_type() {
		return watch_type;
	}

	public void setWatch_type(String watch_type) {
		this.watch_type = watch_type;
	}

	public String getWatch_name() {
		return watch_name;
	}

	public void setWatch_name(String watch_name) {
		this.watch_name = watch_name;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getFriendly() {
		return friendly;
	}

	public void setFriendly(String friendly) {
		this.friendly = friendly;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getIs_angel() {
		return is_angel;
	}

	public void setIs_angel(String is_angel) {
		this.is_angel = is_angel;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWatch_honor() {
		return watch_honor;
	}

	public void setWatch_honor(String watch_honor) {
		this.watch_honor = watch_honor;
	}

}
