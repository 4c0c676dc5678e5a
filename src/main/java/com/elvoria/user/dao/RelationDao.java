/*
 * Reads and adds follow-relation rows in tab_user_friend within the logged-in user's own database.
 * Each getInstance call wraps the database that UserDatabaseManager gives for that user id.
 */
package com.elvoria.user.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database2.UserDatabaseManager;

/**
 * 关注关系 (表 tab_user_friend: userid, follow, fromdate, todate)
 */
public final class RelationDao {

	private final SQLiteDatabase db;

	private RelationDao(SQLiteDatabase db) {
		this.db = db;
	}

	/** loginUserId: 当前登录用户 (数据库所属) */
	public static RelationDao getInstance(String loginUserId) {
		// Returns a new instance on every call. State lives only in the database.
		return new RelationDao(UserDatabaseManager.getInstance().getDatabase(loginUserId));
	}

	public boolean hasRelation(String userid) {
		Cursor c = db.query("tab_user_friend", new String[] { "follow" }, "userid=?", new String[] { userid },
				null, null, null);
		try {
			// True when at least one row exists for the user, whatever its follow value.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** 关注关系值, 没有记录 (或没有用户) 时为 -1 */
	public int getRelation(String userid) {
		// A null id returns -1 before querying, since a null selection argument cannot be bound.
		if (userid == null) {
			return -1;
		}
		Cursor c = db.query("tab_user_friend", new String[] { "follow" }, "userid=?", new String[] { userid },
				null, null, null);
		try {
			if (c.moveToFirst()) {
				try {
					// Reads only the first matching row. A null or non-numeric follow value makes
					// parseInt throw, so it is reported as -1, the same as no row.
					return Integer.parseInt(c.getString(0));
				} catch (NumberFormatException e) {
					return -1;
				}
			}
			return -1;
		} finally {
			c.close();
		}
	}

	public void insertRelation(String userid, String follow, String fromdate, String todate) {
		ContentValues cv = new ContentValues();
		cv.put("userid", userid);
		cv.put("follow", follow);
		cv.put("fromdate", fromdate);
		cv.put("todate", todate);
		// Adds a new row without checking for an existing one.
		db.insert("tab_user_friend", null, cv);
	}
}
