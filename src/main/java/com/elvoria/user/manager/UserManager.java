/*
 * Stores and reads profile, follow and block data for other users in the database of whoever is
 * logged in. Each public method resolves that database again from the saved userid preference, so
 * after a login switch the calls reach the new user's database. With no database, writes do
 * nothing and reads return null or an empty list. Full profiles go into the detail table, while
 * the follow and block tables keep only an id and a date. The list readers join the two by looking
 * up each id's stored profile.
 */
package com.elvoria.user.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.elvoria.nearby.entity.UserHonor;
import com.elvoria.nearby.entity.UserMakeCall;
import com.elvoria.nearby.entity.UserSendMessage;
import com.elvoria.user.dao.UserDetailDb;
import com.elvoria.user.model.UserInfo;
import com.dorrerel.tools.SharePreferenceHelp;
import com.google.gson.Gson;
import com.telrivio.ApplicationBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地用户资料 (tab_user_detial), 关注关系 (tab_user_friend) 及黑名单 (tab_user_black).
 * 数据库属于当前登录用户 (偏好 userid).
 */
public final class UserManager {

	/**
	 * Read on every call rather than cached, so the current login is whatever the preference holds
	 * at that moment.
	 */
	private static String loginUserId() {
		return SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
	}

	private static SQLiteDatabase db() {
		return UserDatabaseManager.getInstance().getDatabase(loginUserId());
	}

	/** 读本地保存的用户资料, 没有时为 null */
	public static UserInfo getUserInfo(String userid) {
		SQLiteDatabase db = db();
		// Returns null when there is no database for the current login or no id is given.
		if (db == null || userid == null) {
			return null;
		}
		UserInfo info = null;
		// Selects every column, but only the first matching row is used.
		Cursor c = db.query("tab_user_detial", null, "userid=?", new String[] { userid }, null, null, null);
		try {
			if (c.moveToFirst()) {
				info = new UserInfo();
				Gson gson = new Gson();
				// Each text column goes through col, so SQL NULLs become empty strings rather than
				// null.
				info.setUserid(col(c, "userid"));
				info.setUsername(col(c, "username"));
				info.setMobile(col(c, "mobile"));
				info.setProvince(col(c, "province"));
				info.setCity(col(c, "city"));
				info.setOnline(col(c, "online"));
				info.setIsdnd(col(c, "isdnd"));
				info.setAvatar(col(c, "avatar"));
				info.setAvatar_large(col(c, "avatar_large"));
				info.setNickname(col(c, "nickname"));
				info.setRemarkName(col(c, "remarkName"));
				info.setGoldcoin(col(c, "goldcoin"));
				info.setBirthday(col(c, "birthday"));
				info.setAge(col(c, "age"));
				info.setConstellation(col(c, "constellation"));
				info.setGender(col(c, "gender"));
				info.setSignsound(col(c, "signsound"));
				info.setSigntext(col(c, "signtext"));
				info.setAvatarstatus(col(c, "avatarstatus"));
				info.setMobilestatus(col(c, "mobilestatus"));
				info.setSignsoundstatus(col(c, "signsoundstatus"));
				info.setGlod(col(c, "glod"));
				info.setExperience(col(c, "experience"));
				info.setNextexperience(col(c, "nextexperience"));
				info.setCharm(col(c, "charm"));
				info.setLevel(col(c, "level"));
				info.setFollowers(col(c, "followers"));
				info.setFollowing(col(c, "following"));
				info.setFlower(col(c, "flower"));
				info.setHeight(col(c, "height"));
				info.setWeight(col(c, "weight"));
				// Column names differ from field names here: xueli fills qualifications and
				// lovestate fills emotional_states.
				info.setQualifications(col(c, "xueli"));
				info.setIncome(col(c, "income"));
				info.setEmotional_states(col(c, "lovestate"));
				info.setBlogs(col(c, "blogs"));
				info.setPraise(col(c, "praise"));
				info.setPictrues(col(c, "pictrues"));
				info.setDistance(col(c, "distance"));
				info.setLastlogin(col(c, "lastlogin"));
				info.setJob(col(c, "job"));
				info.setHobby(col(c, "hobby"));
				info.setVoice_value(col(c, "voice_value"));
				info.setCdr_time(col(c, "cdr_time"));
				info.setGift_num(col(c, "gift_num"));
				info.setTuhao_value(col(c, "tuhao_value"));
				info.setStar_level(col(c, "star_level"));
				info.setAllow_call(col(c, "allow_call"));
				info.setVip_level(col(c, "vip_level"));
				info.setIsfavorited(col(c, "isfavorited"));
				info.setCar_verify(col(c, "car_verify"));
				info.setCar_img(col(c, "car_img"));
				info.setCar_type(col(c, "car_type"));
				info.setMsg_style(col(c, "msg_style"));
				info.setAvatar_verify(col(c, "avatar_verify"));
				info.setSignsoundtime(col(c, "signsoundtime"));
				// The medal column holds a single string. A non-empty value becomes a one-element
				// list, so "m1" gives ["m1"], while an empty one leaves medal_id at its null
				// default.
				String medal = col(c, "medal_img");
				if (medal.length() > 0) {
					ArrayList<String> medals = new ArrayList<String>();
					medals.add(medal);
					info.setMedal_id(medals);
				}
				// These four columns hold JSON text parsed back into objects. Gson returns null
				// for a null string, so an absent value leaves the nested object null.
				info.setTuhao_honor(gson.fromJson(c.getString(c.getColumnIndex("tuhao_honor")), UserHonor.class));
				info.setCharm_honor(gson.fromJson(c.getString(c.getColumnIndex("charm_honor")), UserHonor.class));
				info.setMake_call(gson.fromJson(c.getString(c.getColumnIndex("makecall")), UserMakeCall.class));
				info.setSend_message(gson.fromJson(c.getString(c.getColumnIndex("sendmessage")), UserSendMessage.class));
			}
		} finally {
			c.close();
		}
		return info;
	}

	/**
	 * Turns SQL NULL into an empty string, matching the empty-string defaults of UserInfo's
	 * fields.
	 */
	private static String col(Cursor c, String name) {
		String v = c.getString(c.getColumnIndex(name));
		return v == null ? "" : v;
	}

	/** 保存用户资料: 已有则更新非空字段, 否则插入 */
	public static void saveUserInfo(UserInfo userInfo) {
		// Nothing is written without an id or a database for the current login.
		if (userInfo == null || userInfo.getUserid() == null || db() == null) {
			return;
		}
		// An existing row goes to UserDetailDb's updateNonEmpty and a new one to its insert, both
		// on the current login's instance.
		UserDetailDb dao = UserDetailDb.getInstance(loginUserId());
		if (dao.exists(userInfo.getUserid())) {
			dao.updateNonEmpty(userInfo);
		} else {
			dao.insert(userInfo);
		}
	}

	/** 保存列表中的用户 (关注/粉丝/黑名单) 的基本资料 */
	public static void saveUser(UserBaseInfo user) {
		// Copies the list-entry fields into a fresh UserInfo. Fields not copied keep their
		// empty-string defaults when passed to saveUserInfo.
		UserInfo info = new UserInfo();
		info.setUserid(user.getUserid());
		info.setNickname(user.getNickname());
		info.setAvatar(user.getAvatar());
		info.setSigntext(user.getSigntext());
		info.setRemarkName(user.getRemark());
		info.setAge(user.getAge());
		info.setIsfollowed(user.getIsfollowed());
		info.setGender(user.getGender());
		info.setSignsound(user.getSignsound());
		info.setSignsoundtime(user.getSignsoundtime());
		info.setLevel(user.getLevel());
		info.setDistance(user.getDistance());
		info.setLastlogin(user.getLastlogin());
		info.setHeight(user.getHeight());
		info.setWeight(user.getWeight());
		info.setBlogs(user.getBlogs());
		info.setCar_verify(user.getCar_verify());
		info.setGoldcoin(user.getGoldcoin());
		info.setAvatar_verify(user.getAvatar_verify());
		info.setVip_level(user.getVip_level());
		info.setMedal_id(user.getMedal_id());
		info.setIsfavorited(user.getIsfavorited());
		info.setFriendly(user.getFriendly());
		saveUserInfo(info);
	}

	/**
	 * Builds a list entry from an id and a date. Profile fields are filled from the stored detail
	 * row when one exists; otherwise only userid and dateline are set, and a null date becomes an
	 * empty string.
	 */
	private static UserBaseInfo toBaseInfo(String userid, String dateline) {
		UserBaseInfo user = new UserBaseInfo();
		user.setUserid(userid);
		user.setDateline(dateline == null ? "" : dateline);
		UserInfo info = getUserInfo(userid);
		if (info != null) {
			user.setNickname(info.getNickname());
			user.setAvatar(info.getAvatar());
			user.setSigntext(info.getSigntext());
			user.setRemark(info.getRemarkName());
			user.setAge(info.getAge());
			user.setGender(info.getGender());
			user.setSignsound(info.getSignsound());
			user.setSignsoundtime(info.getSignsoundtime());
			user.setLevel(info.getLevel());
			user.setDistance(info.getDistance());
			user.setLastlogin(info.getLastlogin());
			user.setHeight(info.getHeight());
			user.setWeight(info.getWeight());
			user.setBlogs(info.getBlogs());
			user.setCar_verify(info.getCar_verify());
			user.setGoldcoin(info.getGoldcoin());
			user.setAvatar_verify(info.getAvatar_verify());
			user.setVip_level(info.getVip_level());
			// A null medal list is not copied, so the entry keeps its own value. A non-null list
			// is passed by reference, so both objects share it.
			if (info.getMedal_id() != null) {
				user.setMedal_id(info.getMedal_id());
			}
			user.setIsfavorited(info.getIsfavorited());
		}
		return user;
	}

	/** 关注关系为 follow 的用户 */
	public static List<UserBaseInfo> getUsersByType(String follow) {
		List<UserBaseInfo> users = new ArrayList<UserBaseInfo>();
		SQLiteDatabase db = db();
		if (db == null) {
			return users;
		}
		// Newest first by fromdate. Each row then runs its own detail lookup through toBaseInfo.
		Cursor c = db.query("tab_user_friend", new String[] { "userid", "fromdate" }, "follow=?",
				new String[] { follow }, null, null, "fromdate desc");
		try {
			while (c.moveToNext()) {
				UserBaseInfo user = toBaseInfo(c.getString(0), c.getString(1));
				// The queried follow value is written onto every entry, because getUserInfo does
				// not restore isfollowed.
				user.setIsfollowed(follow);
				users.add(user);
			}
		} finally {
			c.close();
		}
		return users;
	}

	/** 记下与 userid 的关注关系 (没有记录时新增) */
	public static void updateFollowState(String userid, String follow, String date) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("follow", follow);
		cv.put("fromdate", date);
		// An existing row gets the new follow value and fromdate. Only a newly inserted row gets
		// userid and todate, so todate keeps the date of the first save for that id.
		if (db.update("tab_user_friend", cv, "userid=?", new String[] { userid }) == 0) {
			cv.put("userid", userid);
			cv.put("todate", date);
			db.insert("tab_user_friend", null, cv);
		}
	}

	public static ArrayList<UserBaseInfo> loadBlackList() {
		ArrayList<UserBaseInfo> users = new ArrayList<UserBaseInfo>();
		SQLiteDatabase db = db();
		if (db == null) {
			return users;
		}
		// No filter: the whole block table is read, most recent datetime first.
		Cursor c = db.query("tab_user_black", new String[] { "userid", "datetime" }, null, null, null, null,
				"datetime desc");
		try {
			while (c.moveToNext()) {
				users.add(toBaseInfo(c.getString(0), c.getString(1)));
			}
		} finally {
			c.close();
		}
		return users;
	}

	public static void saveBlackUser(String userid, String datetime) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		// Deleting any earlier row for this id before inserting keeps one row per id from this
		// method and moves it to the new datetime.
		db.delete("tab_user_black", "userid=?", new String[] { userid });
		ContentValues cv = new ContentValues();
		cv.put("userid", userid);
		cv.put("datetime", datetime);
		db.insert("tab_user_black", null, cv);
	}

	public static void removeBlackUser(String userid) {
		SQLiteDatabase db = db();
		if (db != null) {
			// Does nothing when the id is not in the table.
			db.delete("tab_user_black", "userid=?", new String[] { userid });
		}
	}
}
