/*
 * Stores two per-peer integers, the call right and the tip flag, in call_right rows keyed by
 * userid, using the query, update and insert helpers of DatabaseAccessBase. Reads go through
 * readInt and writes through writeInt. writeInt upserts, so no caller has to create a peer's row
 * first.
 */
package com.elvoria.chat.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database.DatabaseAccessBase;

/**
 * 通话权限表 call_right：每个对方一行，right 为通话权限，ifFlicked 为提示是否已显示。
 */
public class CallRecordDao extends DatabaseAccessBase {
	private static final String TABLE = "call_right";

	public CallRecordDao(SQLiteDatabase database, Context context) {
		super(database, context);
	}

	/** 通话权限，无记录时为 -1 */
	public int getCallRight(String userid) {
		return readInt("right", userid);
	}

	public void setCallRight(String userid, int right) {
		writeInt("right", userid, right);
	}

	public int getTipFlag(String userid) {
		return readInt("ifFlicked", userid);
	}

	public void setTipFlag(String userid, int flag) {
		writeInt("ifFlicked", userid, flag);
	}

	/**
	 * Returns the column of the first matching row, or -1 when no row matches. The cursor is
	 * closed even if getInt throws.
	 */
	private int readInt(String column, String userid) {
		Cursor c = queryRows(TABLE, new String[] { column }, "userid=?", new String[] { userid }, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	/**
	 * Updates first and inserts only when no row matched. userid is added after the update, so it
	 * goes only into the inserted row, where it becomes the key.
	 */
	private void writeInt(String column, String userid, int value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		if (updateRows(TABLE, cv, "userid=?", new String[] { userid }) == 0) {
			cv.put("userid", userid);
			insertRow(TABLE, cv);
		}
	}
}
