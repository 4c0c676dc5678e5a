/*
 * Keeps the recent-conversation list of one logged-in account: one row per peer in
 * tab_recent_message, holding the latest message, unread count, distance and blacklist flag.
 * getInstance caches one DAO per account id, and each call looks the account's database up again
 * through UserDatabaseManager. All public methods are synchronized on the instance, so calls on
 * one account's DAO run one at a time. query turns rows into ChatRecord objects.
 */
package com.elvoria.chat.dao;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.chat.entity.ChatRecord;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.control.util.StringUtil;
import com.elvoria.user.manager.UserManager;

/**
 * 最近会话表 tab_recent_message，每个对方一行；flag 为 1 表示已拉黑。
 */
public class ChatDao {
	private static final String TABLE = "tab_recent_message";
	/**
	 * Shared by all accounts and guarded by the static synchronized getInstance; entries are never
	 * removed.
	 */
	private static Map<String, ChatDao> instances = new HashMap<String, ChatDao>();

	private final String userId;

	private ChatDao(String userId) {
		this.userId = userId;
	}

	public static synchronized ChatDao getInstance(String userId) {
		ChatDao dao = instances.get(userId);
		if (dao == null) {
			dao = new ChatDao(userId);
			instances.put(userId, dao);
		}
		return dao;
	}

	private SQLiteDatabase db() {
		return UserDatabaseManager.getInstance().getDatabase(userId);
	}

	/** 未拉黑的会话，新的在前 */
	public synchronized LinkedList<ChatRecord> getRecentRecords() {
		// createTime is stored as text, so it is cast before sorting. As text "9" would sort above
		// "10"; as integers, 10 comes first.
		return query("select * from " + TABLE + " where flag=0 order by cast(createTime as integer) desc", null);
	}

	public synchronized ChatRecord getRecord(String peerId) {
		LinkedList<ChatRecord> list = query("select * from " + TABLE + " where userid=?", new String[] { peerId });
		return list.isEmpty() ? null : list.getFirst();
	}

	/** 除 peerId 外其他会话的未读数 */
	public synchronized int getUnreadCount(String peerId) {
		// Sums newNum over every non-blacklisted row except peerId's. For example, rows holding 3,
		// 2 and 4, where peerId's row holds 2, give 7.
		Cursor c = db().rawQuery("select sum(newNum) from " + TABLE + " where userid<>? and flag=0",
				new String[] { String.valueOf(peerId) });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 保存会话：同一对方只留一行 */
	public synchronized void saveRecord(ChatRecord r) {
		ContentValues cv = new ContentValues();
		cv.put("msgID", r.getMsgID());
		// showName is written only when known. If neither the record nor the cached user info has
		// one, the column is left out and an update keeps the stored name.
		if (r.getShowName() != null) {
			cv.put("showName", r.getShowName());
		} else if (UserManager.getUserInfo(r.getUserid()) != null) {
			// 自己发的消息没有对方昵称，取缓存的用户资料
			cv.put("showName", UserManager.getUserInfo(r.getUserid()).getNickname());
		}
		cv.put("newNum", r.getUnreadCount());
		cv.put("message", r.getBody());
		cv.put("commType", r.getCommType());
		cv.put("state", r.getState());
		cv.put("distance", String.valueOf(r.getDistance()));
		cv.put("createTime", String.valueOf(r.getCreateTime()));
		cv.put("userid", r.getUserid());
		// Upserts by peer: updates the peer's row and inserts only when no row changed. flag is
		// not in the values, so an update keeps a blacklisted peer blacklisted.
		if (db().update(TABLE, cv, "userid=?", new String[] { r.getUserid() }) == 0) {
			db().insert(TABLE, null, cv);
		}
	}

	public synchronized void clearUnread(String peerId) {
		ContentValues cv = new ContentValues();
		cv.put("newNum", 0);
		db().update(TABLE, cv, "userid=?", new String[] { peerId });
	}

	public synchronized void deleteRecord(String peerId) {
		db().delete(TABLE, "userid=?", new String[] { peerId });
	}

	public synchronized void updateDistance(String peerId, String distance) {
		ContentValues cv = new ContentValues();
		cv.put("distance", distance);
		db().update(TABLE, cv, "userid=?", new String[] { peerId });
	}

	/**
	 * Matches by msgID, so it changes a row only while that message is still the one saved as the
	 * peer's latest.
	 */
	public synchronized void updateState(String msgId, int state) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		db().update(TABLE, cv, "msgID=?", new String[] { msgId });
	}

	public synchronized void setBlack(String peerId, int flag) {
		ContentValues cv = new ContentValues();
		cv.put("flag", flag);
		db().update(TABLE, cv, "userid=?", new String[] { peerId });
	}

	/**
	 * Returns an empty list when the account has no database. Otherwise each row is mapped by
	 * column name, so the column order in the SQL doesn't matter.
	 */
	private LinkedList<ChatRecord> query(String sql, String[] args) {
		LinkedList<ChatRecord> list = new LinkedList<ChatRecord>();
		SQLiteDatabase db = db();
		if (db == null) {
			return list;
		}
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				ChatRecord r = new ChatRecord();
				r.setMsgID(c.getString(c.getColumnIndex("msgID")));
				r.setShowName(c.getString(c.getColumnIndex("showName")));
				r.setUnreadCount(c.getInt(c.getColumnIndex("newNum")));
				r.setBody(c.getString(c.getColumnIndex("message")));
				r.setCommType(c.getInt(c.getColumnIndex("commType")));
				r.setState(c.getInt(c.getColumnIndex("state")));
				r.setDistance(StringUtil.toDouble(c.getString(c.getColumnIndex("distance"))));
				r.setCreateTime(ChatMessageDao.toLong(c.getString(c.getColumnIndex("createTime"))));
				r.setUserid(c.getString(c.getColumnIndex("userid")));
				r.setFlag(c.getInt(c.getColumnIndex("flag")));
				list.add(r);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
