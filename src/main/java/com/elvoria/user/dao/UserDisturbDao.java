/*
 * Reads and writes one row per chat partner in tab_user_msg_config of the logged-in user's
 * database, holding islock and unlockNum as strings. getSettings copies that row into a map, and
 * saveSettings updates the row or creates it.
 */
package com.elvoria.user.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database2.UserDatabaseManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 与每个聊天对象的消息锁定设置 (表 tab_user_msg_config: islock, unlockNum)
 */
public final class UserDisturbDao {

	private final SQLiteDatabase db;

	private UserDisturbDao(SQLiteDatabase db) {
		this.db = db;
	}

	/** loginUserId: 当前登录用户 (数据库所属) */
	public static UserDisturbDao getInstance(String loginUserId) {
		// A new instance is built on every call, bound to whatever database the manager returns
		// for loginUserId.
		return new UserDisturbDao(UserDatabaseManager.getInstance().getDatabase(loginUserId));
	}

	/** 没有设置时为空 Map */
	public Map<String, String> getSettings(String userid) {
		Map<String, String> settings = new HashMap<String, String>();
		Cursor c = db.query("tab_user_msg_config", new String[] { "userid", "islock", "unlockNum" }, "userid=?",
				new String[] { userid }, null, null, null);
		try {
			// Only the first matching row is read. With no row the map stays empty rather than
			// holding null values.
			if (c.moveToFirst()) {
				settings.put("userid", c.getString(0));
				settings.put("islock", c.getString(1));
				settings.put("unlockNum", c.getString(2));
			}
		} finally {
			c.close();
		}
		return settings;
	}

	public void saveSettings(String userid, String islock, String unlockNum) {
		ContentValues cv = new ContentValues();
		cv.put("islock", islock);
		cv.put("unlockNum", unlockNum);
		// Update first. When zero rows matched, the userid column is added and a row is inserted,
		// so an existing row only gets the two new values.
		if (db.update("tab_user_msg_config", cv, "userid=?", new String[] { userid }) == 0) {
			cv.put("userid", userid);
			db.insert("tab_user_msg_config", null, cv);
		}
	}
}
