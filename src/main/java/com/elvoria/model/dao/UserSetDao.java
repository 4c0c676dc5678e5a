/*
 * Stores each user's settings as one JSON row in tab_user_set, inside the database opened for the
 * user id kept in preferences. Reads go through getUserSet and writes through save. The update
 * methods do a read-modify-write via current, so a partial update keeps every other stored field.
 */
package com.elvoria.model.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.model.entity.UserSet;
import com.dorrerel.tools.SharePreferenceHelp;
import com.google.gson.Gson;
import com.telrivio.ApplicationBase;

/**
 * 用户个人设置 (表 tab_user_set, 每个用户一行, 设置以 json 保存). 数据库属于当前登录用户 (偏好 userid).
 */
public final class UserSetDao {

	private static String loginUserId() {
		return SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid");
	}

	/**
	 * The database is looked up from the login id on every call, so after a login change reads and
	 * writes go to the new user's database. A null result makes each public method return without
	 * writing.
	 */
	private static SQLiteDatabase db() {
		return UserDatabaseManager.getInstance().getDatabase(loginUserId());
	}

	/** 没有保存过时为 null */
	public static UserSet getUserSet(String userid) {
		SQLiteDatabase db = db();
		if (db == null || userid == null) {
			return null;
		}
		Cursor c = db.query("tab_user_set", new String[] { "data" }, "userid=?", new String[] { userid }, null,
				null, null);
		try {
			if (c.moveToFirst()) {
				// The data column holds the Gson form written by save, and Gson maps by field
				// name, so a renamed UserSet field reads back at its default from older rows.
				return new Gson().fromJson(c.getString(0), UserSet.class);
			}
		} finally {
			c.close();
		}
		return null;
	}

	public static void save(UserSet userSet) {
		SQLiteDatabase db = db();
		if (db == null || userSet == null) {
			return;
		}
		// A set with no owner is filed under the login user.
		if (userSet.m_UserId == null) {
			userSet.m_UserId = loginUserId();
		}
		ContentValues cv = new ContentValues();
		cv.put("userid", userSet.m_UserId);
		cv.put("data", new Gson().toJson(userSet));
		// replace runs INSERT OR REPLACE with the userid and the full JSON.
		db.replace("tab_user_set", null, cv);
	}

	/**
	 * Returns the stored set for the login user, or a fresh one owned by that user when nothing
	 * has been saved yet.
	 */
	private static UserSet current() {
		UserSet userSet = getUserSet(loginUserId());
		if (userSet == null) {
			userSet = new UserSet();
			userSet.m_UserId = loginUserId();
		}
		return userSet;
	}

	/** 聊天声音时段 */
	public static void saveSoundSetting(int enabled, String start, String end) {
		UserSet userSet = current();
		userSet.Sound_Of_Start_Boolean = enabled;
		userSet.m_sound_of_start = start;
		userSet.m_sound_of_end = end;
		save(userSet);
	}

	/** 免打扰: 开关, 对象 (0 全部 1 陌生人), 时段 */
	public static void updateNotDisturb(int enabled, int target, String start, String end) {
		UserSet userSet = current();
		userSet.Not_Disturb_Start_Boolean = enabled;
		userSet.m_not_disturb_all = target;
		userSet.m_not_disturb_start = start;
		userSet.m_not_disturb_end = end;
		save(userSet);
	}

	/** VIP 权限设置; null 的项不改 */
	public static void updateSettings(String hiddenPosition, String invisible, String msgStyle, String anonymous) {
		UserSet userSet = current();
		if (hiddenPosition != null) {
			userSet.hidden_position = hiddenPosition;
		}
		if (invisible != null) {
			userSet.invisible = invisible;
		}
		if (msgStyle != null) {
			userSet.msg_style = msgStyle;
		}
		if (anonymous != null) {
			userSet.anonymous = anonymous;
		}
		save(userSet);
	}
}
