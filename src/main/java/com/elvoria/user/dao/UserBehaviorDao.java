/*
 * Stores, per chat partner, the last input mode and the unsent draft in the UserBehavior table,
 * through the query, update and insert helpers of DatabaseAccessBase. Saving updates the partner's
 * row in place or creates it when it does not exist yet.
 */
package com.elvoria.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database.DatabaseAccessBase;
import com.elvoria.user.model.UserBehavior;

/**
 * 聊天输入方式及草稿 (表 UserBehavior, 每个 toUserId 一行)
 */
public final class UserBehaviorDao extends DatabaseAccessBase {

	public UserBehaviorDao(SQLiteDatabase database, Context context) {
		super(database, context);
	}

	public UserBehavior getBehavior(String toUserId) {
		// Returns null when the partner has no row, so callers must supply their own defaults.
		UserBehavior behavior = null;
		Cursor c = queryRows("UserBehavior", new String[] { "toUserId", "inputWay", "draft" }, "toUserId=?",
				new String[] { toUserId }, null);
		try {
			if (c.moveToFirst()) {
				behavior = new UserBehavior();
				behavior.setToUserId(c.getString(0));
				// Columns are read by their position in the projection above, so that array and
				// these indexes must change together.
				behavior.setInputWay(c.getInt(1));
				behavior.setDraft(c.getString(2));
			}
		} finally {
			c.close();
		}
		return behavior;
	}

	public void save(UserBehavior behavior) {
		ContentValues cv = new ContentValues();
		cv.put("inputWay", behavior.getInputWay());
		cv.put("draft", behavior.getDraft());
		// Updates first. When no row matched, the key column is added and the same values are
		// inserted, which keeps one row per toUserId. The key is added only for the insert because
		// the update selects by it.
		if (updateRows("UserBehavior", cv, "toUserId=?", new String[] { behavior.getToUserId() }) == 0) {
			cv.put("toUserId", behavior.getToUserId());
			insertRow("UserBehavior", cv);
		}
	}
}
