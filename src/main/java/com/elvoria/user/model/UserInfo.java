/*
 * Carries one user's profile as returned by the server and as stored locally. Most values are
 * strings that start empty, so unset fields read as "" instead of null. The medal list and the
 * nested honor, call, message, image and video objects start null. UserManager.getUserInfo refills
 * a subset of the fields from the detail table, and UserManager.saveUser and toBaseInfo copy
 * values to and from the lighter list-entry type.
 */
package com.elvoria.user.model;

import com.elvoria.nearby.entity.UserHonor;
import com.elvoria.nearby.entity.UserMakeCall;
import com.elvoria.nearby.entity.UserReceivePrivateImage;
import com.elvoria.nearby.entity.UserReceiveVideo;
import com.elvoria.nearby.entity.UserSendImage;
import com.elvoria.nearby.entity.UserSendMessage;
import com.elvoria.nearby.entity.UserSendPrivateImage;
import com.elvoria.nearby.entity.UserSendVideo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户资料 (字段名同接口返回的 json 键, 由 Gson 填充; 本地存 tab_user_detial)
 */
public class UserInfo implements Serializable {

	/**
	 * Kept at 1 so earlier serialized forms still load. Any nested object present must also be
	 * Serializable for the instance to serialize.
	 */
	private static final long serialVersionUID = 1L;

	/** 接口返回码及提示 */
	public int errno = 0;
	/**
	 * Public like errno and untouched by UserManager, so a profile read from the database keeps
	 * content empty.
	 */
	public String content = "";

	/**
	 * By default Gson maps by field name, so each name here is also its JSON key. Renaming a field
	 * stops that key from filling it.
	 */
	private String userid = "";
	private String username = "";
	private String mobile = "";
	private String province = "";
	private String city = "";
	/**
	 * online and isdnd are restored as text from their own columns, with no conversion to numbers
	 * or booleans in this class.
	 */
	private String online = "";
	private String isdnd = "";
	private String avatar = "";
	private String avatar_large = "";
	private String nickname = "";
	private String remarkName = "";
	private String goldcoin = "";
	/**
	 * glod and goldcoin are separate fields, each stored in a column with its own name.
	 */
	private String glod = "";
	private String birthday = "";
	private String age = "";
	private String constellation = "";
	private String gender = "";
	private String signsound = "";
	private String signtext = "";
	/**
	 * Restored by getUserInfo and carried both ways between this type and the list entry.
	 */
	private String signsoundtime = "";
	private String avatarstatus = "";
	private String mobilestatus = "";
	private String signsoundstatus = "";
	private String experience = "";
	private String nextexperience = "";
	private String charm = "";
	private String level = "";
	private String followers = "";
	private String following = "";
	private String flower = "";
	private String height = "";
	private String weight = "";
	/**
	 * Stored in the detail table under the column xueli, not under this name.
	 */
	private String qualifications = "";
	private String income = "";
	/**
	 * Stored under lovestate in the detail table.
	 */
	private String emotional_states = "";
	private String praise = "";
	private String pictrues = "";
	/**
	 * pictrues is restored from its own column. max_pictrues is not read back by getUserInfo, so
	 * it keeps its default after a local load.
	 */
	private String max_pictrues = "";
	private String distance = "";
	private String lastlogin = "";
	private String job = "";
	private String hobby = "";
	/**
	 * These values are kept as strings, so arithmetic needs parsing by the caller.
	 * Integer.parseInt on the empty default throws NumberFormatException.
	 */
	private String voice_value = "";
	private String cdr_time = "";
	private String gift_num = "";
	private String tuhao_value = "";
	private String star_level = "";
	private String allow_call = "";
	private String vip_level = "";
	private String isfavorited = "";
	/**
	 * Not restored by getUserInfo. getUsersByType puts the follow state onto list entries itself.
	 */
	private String isfollowed = "";
	private String car_verify = "";
	private String car_img = "";
	private String car_type = "";
	private String msg_style = "";
	private String avatar_verify = "";
	private String blogs = "";
	/**
	 * friendly and invite_code are also left at their defaults by getUserInfo, though saveUser
	 * does pass friendly in.
	 */
	private String friendly = "";
	private String invite_code = "";
	/**
	 * Stays null until set. getUserInfo sets it only when the stored medal string is non-empty, so
	 * readers must allow for null.
	 */
	private ArrayList<String> medal_id;
	/**
	 * Nested objects start null. getUserInfo fills the two honors, make_call and send_message from
	 * JSON columns.
	 */
	private UserHonor tuhao_honor;
	private UserHonor charm_honor;
	private UserMakeCall make_call;
	private UserSendMessage send_message;
	/**
	 * send_image through receive_private_image are never set by UserManager. Only Gson or callers
	 * of their setters fill them.
	 */
	private UserSendImage send_image;
	private UserSendPrivateImage send_private_image;
	private UserSendVideo send_video;
	private UserReceiveVideo receive_video;
	private UserReceivePrivateImage receive_private_image;
	/**
	 * Declared as Object, so Gson fills it with a generic structure matching the JSON, such as
	 * maps, lists, strings, numbers or booleans.
	 */
	private Object receive_picture;

	public String getUserid() {
		return userid;
	}

	/**
	 * Setters store values as given. A null passed in replaces the empty default, unlike values
	 * loaded through UserManager's col helper.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getIsdnd() {
		return isdnd;
	}

	public void setIsdnd(String isdnd) {
		this.isdnd = isdnd;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatar_large() {
		return avatar_large;
	}

	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRemarkName() {
		return remarkName;
	}

	/**
	 * saveUser fills this from the list entry's remark, and toBaseInfo copies it back there, so
	 * the two names hold the same value.
	 */
	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getGoldcoin() {
		return goldcoin;
	}

	public void setGoldcoin(String goldcoin) {
		this.goldcoin = goldcoin;
	}

	public String getGlod() {
		return glod;
	}

	public void setGlod(String glod) {
		this.glod = glod;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSignsound() {
		return signsound;
	}

	public void setSignsound(String signsound) {
		this.signsound = signsound;
	}

	public String getSigntext() {
		return signtext;
	}

	public void setSigntext(String signtext) {
		this.signtext = signtext;
	}

	public String getSignsoundtime() {
		return signsoundtime;
	}

	public void setSignsoundtime(String signsoundtime) {
		this.signsoundtime = signsoundtime;
	}

	public String getAvatarstatus() {
		return avatarstatus;
	}

	public void setAvatarstatus(String avatarstatus) {
		this.avatarstatus = avatarstatus;
	}

	public String getMobilestatus() {
		return mobilestatus;
	}

	public void setMobilestatus(String mobilestatus) {
		this.mobilestatus = mobilestatus;
	}

	public String getSignsoundstatus() {
		return signsoundstatus;
	}

	public void setSignsoundstatus(String signsoundstatus) {
		this.signsoundstatus = signsoundstatus;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getNextexperience() {
		return nextexperience;
	}

	public void setNextexperience(String nextexperience) {
		this.nextexperience = nextexperience;
	}

	public String getCharm() {
		return charm;
	}

	public void setCharm(String charm) {
		this.charm = charm;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getFollowers() {
		return followers;
	}

	public void setFollowers(String followers) {
		this.followers = followers;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public String getFlower() {
		return flower;
	}

	public void setFlower(String flower) {
		this.flower = flower;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getQualifications() {
		return qualifications;
	}

	public void setQualifications(String qualifications) {
		this.qualifications = qualifications;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getEmotional_states() {
		return emotional_states;
	}

	public void setEmotional_states(String emotional_states) {
		this.emotional_states = emotional_states;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getPictrues() {
		return pictrues;
	}

	public void setPictrues(String pictrues) {
		this.pictrues = pictrues;
	}

	public String getMax_pictrues() {
		return max_pictrues;
	}

	public void setMax_pictrues(String max_pictrues) {
		this.max_pictrues = max_pictrues;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(String lastlogin) {
		this.lastlogin = lastlogin;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getVoice_value() {
		return voice_value;
	}

	public void setVoice_value(String voice_value) {
		this.voice_value = voice_value;
	}

	public String getCdr_time() {
		return cdr_time;
	}

	public void setCdr_time(String cdr_time) {
		this.cdr_time = cdr_time;
	}

	public String getGift_num() {
		return gift_num;
	}

	public void setGift_num(String gift_num) {
		this.gift_num = gift_num;
	}

	public String getTuhao_value() {
		return tuhao_value;
	}

	public void setTuhao_value(String tuhao_value) {
		this.tuhao_value = tuhao_value;
	}

	public String getStar_level() {
		return star_level;
	}

	public void setStar_level(String star_level) {
		this.star_level = star_level;
	}

	public String getAllow_call() {
		return allow_call;
	}

	public void setAllow_call(String allow_call) {
		this.allow_call = allow_call;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	/**
	 * Copied both ways by saveUser and toBaseInfo, and restored by getUserInfo from its own
	 * column.
	 */
	public String getIsfavorited() {
		return isfavorited;
	}

	public void setIsfavorited(String isfavorited) {
		this.isfavorited = isfavorited;
	}

	public String getIsfollowed() {
		return isfollowed;
	}

	public void setIsfollowed(String isfollowed) {
		this.isfollowed = isfollowed;
	}

	public String getCar_verify() {
		return car_verify;
	}

	public void setCar_verify(String car_verify) {
		this.car_verify = car_verify;
	}

	public String getCar_img() {
		return car_img;
	}

	public void setCar_img(String car_img) {
		this.car_img = car_img;
	}

	public String getCar_type() {
		return car_type;
	}

	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}

	public String getMsg_style() {
		return msg_style;
	}

	public void setMsg_style(String msg_style) {
		this.msg_style = msg_style;
	}

	public String getAvatar_verify() {
		return avatar_verify;
	}

	public void setAvatar_verify(String avatar_verify) {
		this.avatar_verify = avatar_verify;
	}

	public String getBlogs() {
		return blogs;
	}

	public void setBlogs(String blogs) {
		this.blogs = blogs;
	}

	public String getFriendly() {
		return friendly;
	}

	public void setFriendly(String friendly) {
		this.friendly = friendly;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	/**
	 * Returns the stored list itself, not a copy. toBaseInfo hands this same list to the list
	 * entry, so a change through either is seen by both.
	 */
	public ArrayList<String> getMedal_id() {
		return medal_id;
	}

	/**
	 * Keeps the caller's list by reference.
	 */
	public void setMedal_id(ArrayList<String> medal_id) {
		this.medal_id = medal_id;
	}

	public UserHonor getTuhao_honor() {
		return tuhao_honor;
	}

	public void setTuhao_honor(UserHonor tuhao_honor) {
		this.tuhao_honor = tuhao_honor;
	}

	public UserHonor getCharm_honor() {
		return charm_honor;
	}

	public void setCharm_honor(UserHonor charm_honor) {
		this.charm_honor = charm_honor;
	}

	public UserMakeCall getMake_call() {
		return make_call;
	}

	/**
	 * getUserInfo passes Gson's result straight in, so this receives null when the column is
	 * empty.
	 */
	public void setMake_call(UserMakeCall make_call) {
		this.make_call = make_call;
	}

	public UserSendMessage getSend_message() {
		return send_message;
	}

	public void setSend_message(UserSendMessage send_message) {
		this.send_message = send_message;
	}

	public UserSendImage getSend_image() {
		return send_image;
	}

	public void setSend_image(UserSendImage send_image) {
		this.send_image = send_image;
	}

	public UserSendPrivateImage getSend_private_image() {
		return send_private_image;
	}

	public void setSend_private_image(UserSendPrivateImage send_private_image) {
		this.send_private_image = send_private_image;
	}

	public UserSendVideo getSend_video() {
		return send_video;
	}

	public void setSend_video(UserSendVideo send_video) {
		this.send_video = send_video;
	}

	public UserReceiveVideo getReceive_video() {
		return receive_video;
	}

	public void setReceive_video(UserReceiveVideo receive_video) {
		this.receive_video = receive_video;
	}

	public UserReceivePrivateImage getReceive_private_image() {
		return receive_private_image;
	}

	public void setReceive_private_image(UserReceivePrivateImage receive_private_image) {
		this.receive_private_image = receive_private_image;
	}

	/**
	 * The value has whatever runtime type Gson produced, so callers cast to match.
	 */
	public Object getReceive_picture() {
		return receive_picture;
	}

	public void setReceive_picture(Object receive_picture) {
		this.receive_picture = receive_picture;
	}
}
