/*
 * Carries one guest's profile in a comment thread: nickname, avatar, level, user id, the
 * replied-to user's id and nickname, a verify flag, a time and a VIP level. Several accessors read
 * fields stored under other names: the reply id and nickname live in giftid and giftname, the time
 * in heat, the VIP level in gifturl and the verify flag in verify. Equality and hashing use userid
 * only.
 */
package com.elvoria.dynamic.entity;

import java.io.Serializable;

public class CommentsGuestInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nickname = "";//昵称
	private String avatar = "";//头像
	private String level = "";//等级
	private String userid = "";//用户ID
	private String giftid = "";//被回复用户的ID
	private String giftname = "";//被回复用户的昵称
	private String verify = "";//是否是认证用户
	private String heat = "";//时间
	private String gifturl = "";//vip level

	public CommentsGuestInfo() {
	}

	/**
	 * Stores time in heat and the reply-to id and nickname in giftid and giftname; verify and
	 * gifturl keep their "" defaults.
	 */
	public CommentsGuestInfo(String nickname, String avatar, String signtext,
			String time, String level, String userid, String replyto_userid,
			String replyto_nickname) {
		super();
		this.nickname = nickname;
		this.avatar = avatar;
		this.level = level;
		this.userid = userid;
		this.heat = time;
		this.giftid = replyto_userid;
		this.giftname = replyto_nickname;
	}

	public String getVip_level() {
		return gifturl;
	}

	public void setVip_level(String vip_level) {
		this.gifturl = vip_level;
	}

	public String getAvatar_verify() {
		return verify;
	}

	public void setAvatar_verify(String avatar_verify) {
		this.verify = avatar_verify;
	}

	public String getReplyNickname() {
		return giftname;
	}

	public void setReplyNickname(String replynickname) {
		this.giftname = replynickname;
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

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getTime() {
		return heat;
	}

	public void setTime(String time) {
		this.heat = time;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getReplyUserid() {
		return giftid;
	}

	public void setReplyUserid(String reuserid) {
		this.giftid = reuserid;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Labels its output as UserBaseInfo and prints giftid and giftname under reply-to names;
	 * verify, heat and gifturl are not printed.
	 */
	@Override
	public String toString() {
		return "UserBaseInfo [nickname=" + nickname + ", avatar=" + avatar
				+ ", level=" + level + ", userid=" + userid
				+ ", replyto_userid=" + giftid
				+ ", replyto_nickname=" + giftname + "]";
	}

	/**
	 * Two objects are equal when this userid is non-null and equals the other's userid. For
	 * example, two guests with userid "7" match even if their nicknames differ. If this userid is
	 * null, the check falls back to identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof CommentsGuestInfo && this.userid != null) {
			CommentsGuestInfo temp = (CommentsGuestInfo) o;
			return this.userid.equals(temp.userid);
		}
		return         super.equals(o);
    }

	/**
	 * Stays consistent with equals: the same userid gives the same hash, and a null userid falls
	 * back to the identity hash.
	 */
	@Override
	public int hashCode() {
		return userid != null ? userid.hashCode() : super.hashCode();
	}
	
	
}
