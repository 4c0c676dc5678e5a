/*
 * Serializable holder for the fields of one match result, all kept as strings. Every field starts
 * as an empty string, so a new instance returns "" from any getter until a setter changes it. The
 * getters and setters read and write the fields directly, with no checks or conversion.
 */
package com.elvoria.match.entity;

import java.io.Serializable;

public class MatchedGirl implements Serializable {

	/**
	 * Java serialization compares this value when an instance is read back and rejects the stream
	 * if the reading class declares a different one.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * All eighteen fields start as "" rather than null. Even fields whose names read as flags or
	 * counts hold text, so callers must do any parsing themselves.
	 */
	private String matchid = "", userid = "", nickname = "", calltype = "",
			signsound = "", avatar_verify = "", iscalled = "", isfollowed = "",
			avatar = "", myavatar = "", assess = "", gender = "",
			star_level = "", vip_level = "", age = "", distance = "",
			goldcoin = "", flower = "";

	public String getAvatar_verify() {
		return avatar_verify;
	}

	/**
	 * Stores the argument unchecked, as every setter here does. Passing null replaces the empty
	 * default, after which the matching getter returns null.
	 */
	public void setAvatar_verify(String avatar_verify) {
		this.avatar_verify = avatar_verify;
	}

	public String getSignsound() {
		return signsound;
	}

	public void setSignsound(String signsound) {
		this.signsound = signsound;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public String getStar_level() {
		return star_level;
	}

	public void setStar_level(String star_level) {
		this.star_level = star_level;
	}

	public String getMatchid() {
		return matchid;
	}

	public void setMatchid(String matchid) {
		this.matchid = matchid;
	}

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

	public String getCalltype() {
		return calltype;
	}

	public void setCalltype(String calltype) {
		this.calltype = calltype;
	}

	public String getIscalled() {
		return iscalled;
	}

	public void setIscalled(String iscalled) {
		this.iscalled = iscalled;
	}

	public String getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMyavatar() {
		return myavatar;
	}

	public void setMyavatar(String myavatar) {
		this.myavatar = myavatar;
	}

	public String getAssess() {
		return assess;
	}

	public void setAssess(String assess) {
		this.assess = assess;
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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getGoldcoin() {
		return goldcoin;
	}

	public void setGoldcoin(String goldcoin) {
		this.goldcoin = goldcoin;
	}

	public String getFlower() {
		return flower;
	}

	public void setFlower(String flower) {
		this.flower = flower;
	}

}
