/*
 * Stores the chat messages of one logged-in account in tab_message and maps rows to ChatMessage.
 * As in ChatDao, getInstance keeps one DAO per account, and db() fetches that account's database
 * on each call. A message belongs to a peer when the peer is either sender or receiver (the PEER
 * clause, bound twice with the same id). Single-message updates match by msgID. Read state lives
 * in ack and ackTime, and toLong is shared with ChatDao for time columns stored as text.
 */
package com.elvoria.chat.dao;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.chat.entity.ChatMessage;
import com.elvoria.common.database2.UserDatabaseManager;

/**
 * 聊天消息表 tab_message，每个登录用户一个实例。ack 为 1 表示已读。
 */
public class ChatMessageDao {
	private static final String TABLE = "tab_message";
	/**
	 * The peer id must be bound to both placeholders.
	 */
	private static final String PEER = "(fromUserid=? or toUserid=?)";
	private static Map<String, ChatMessageDao> instances = new HashMap<String, ChatMessageDao>();

	private final String userId;
	private String sessionUserId;

	private ChatMessageDao(String userId) {
		this.userId = userId;
	}

	public static synchronized ChatMessageDao getInstance(String userId) {
		ChatMessageDao dao = instances.get(userId);
		if (dao == null) {
			dao = new ChatMessageDao(userId);
			instances.put(userId, dao);
		}
		return dao;
	}

	private SQLiteDatabase db() {
		return UserDatabaseManager.getInstance().getDatabase(userId);
	}

	/** 打开数据库 */
	public void open() {
		db();
	}

	/** 记下当前会话的对方 */
	public void openSession(String fromUserId, String toUserId) {
		sessionUserId = toUserId;
	}

	public synchronized LinkedList<ChatMessage> queryMessages(String fromUserId, String toUserId, int offset, int limit) {
		// Pages in _id order over rows where fromUserid equals fromUserId or toUserid equals
		// toUserId. limit and offset are bound as text; offset 20 with limit 20 returns the 21st
		// to 40th matching rows.
		return query("select * from " + TABLE + " where (fromUserid=? or toUserid=?) order by _id limit ? offset ?",
				new String[] { fromUserId, toUserId, String.valueOf(limit), String.valueOf(offset) });
	}

	public synchronized LinkedList<ChatMessage> getMessages(String peerId) {
		return query("select * from " + TABLE + " where " + PEER + " order by _id", new String[] { peerId, peerId });
	}

	public synchronized List<ChatMessage> queryCallMessages(String peerId) {
		// commType 3 is the call type listed on ChatMessage.
		return query("select * from " + TABLE + " where " + PEER + " and commType=3 order by _id",
				new String[] { peerId, peerId });
	}

	public synchronized ChatMessage getMessage(String msgId) {
		LinkedList<ChatMessage> list = query("select * from " + TABLE + " where msgID=?", new String[] { msgId });
		return list.isEmpty() ? null : list.getFirst();
	}

	public synchronized void insertMessage(ChatMessage m) {
		ContentValues cv = new ContentValues();
		cv.put("msgID", m.getMsgID());
		cv.put("showName", m.getShowName());
		cv.put("state", m.getState());
		cv.put("commType", m.getCommType());
		cv.put("body", m.getBody());
		cv.put("distance", m.getDistance());
		// createTime and ackTime go in as text and come back through toLong. lat, lon and
		// tipContent have no column here and are not stored.
		cv.put("createTime", String.valueOf(m.getCreateTime()));
		cv.put("msgSendType", m.getMsgSendType());
		cv.put("localFileName", m.getLocalFileName());
		cv.put("fileLength", m.getFileLength());
		cv.put("fromUserid", m.getFromUserid());
		cv.put("toUserid", m.getToUserid());
		cv.put("ack", m.getAck());
		cv.put("flowerNumber", m.getFlowerNumber());
		cv.put("ackTime", String.valueOf(m.getAckTime()));
		db().insert(TABLE, null, cv);
	}

	public void updateState(String msgId, int state) {
		update(msgId, "state", state);
	}

	public synchronized void updateStateAndDuration(String msgId, int state, long duration) {
		ContentValues cv = new ContentValues();
		cv.put("state", state);
		// fileLength also holds a duration here.
		cv.put("fileLength", duration);
		db().update(TABLE, cv, "msgID=?", new String[] { msgId });
	}

	public void updateBody(String msgId, String body) {
		update(msgId, "body", body);
	}

	/** 把消息时间改为现在 */
	public void refreshMessageTime(String msgId) {
		// Stored as text, as insertMessage does, so query parses it back with toLong.
		update(msgId, "createTime", String.valueOf(System.currentTimeMillis()));
	}

	public void updateLocalFileName(String msgId, String fileName) {
		update(msgId, "localFileName", fileName);
	}

	/** 下载完成：记下文件，状态改为未播放 */
	public synchronized void updateDownloadedFile(String msgId, String path) {
		ContentValues cv = new ContentValues();
		cv.put("localFileName", path);
		// 5 is also the state parseMessage gives a freshly received message.
		cv.put("state", 5);
		db().update(TABLE, cv, "msgID=?", new String[] { msgId });
	}

	public void updateFlowerNumber(String msgId, int number) {
		update(msgId, "flowerNumber", number);
	}

	/** 标记一条消息已读 */
	public synchronized void markAsRead(String msgId) {
		ContentValues cv = new ContentValues();
		cv.put("ack", 1);
		// Unlike markRead, this also stamps ackTime.
		cv.put("ackTime", String.valueOf(System.currentTimeMillis()));
		db().update(TABLE, cv, "msgID=?", new String[] { msgId });
	}

	/** 标记与某用户的收到消息全部已读 */
	public synchronized void markRead(String peerId) {
		ContentValues cv = new ContentValues();
		cv.put("ack", 1);
		// Only messages received from the peer with ack 0 are changed. Messages this account sent
		// to the peer keep their ack.
		db().update(TABLE, cv, "fromUserid=? and ack=0", new String[] { peerId });
	}

	public synchronized int getUnreadCount(String peerId) {
		// Counts received messages with ack 0, leaving out state 6.
		Cursor c = db().rawQuery("select count(*) from " + TABLE + " where fromUserid=? and ack=0 and state<>6",
				new String[] { peerId });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void deleteMessage(String msgId) {
		db().delete(TABLE, "msgID=?", new String[] { msgId });
	}

	public synchronized void deleteMessages(String peerId) {
		// Deletes both directions of the conversation.
		db().delete(TABLE, PEER, new String[] { peerId, peerId });
	}

	/**
	 * Integer values are stored as numbers, and everything else is cast to String. Callers may
	 * pass only Integer or String; any other type throws ClassCastException.
	 */
	private synchronized void update(String msgId, String column, Object value) {
		ContentValues cv = new ContentValues();
		if (value instanceof Integer) {
			cv.put(column, (Integer) value);
		} else {
			cv.put(column, (String) value);
		}
		db().update(TABLE, cv, "msgID=?", new String[] { msgId });
	}

	/**
	 * Returns empty when the account has no database. Rows are mapped by column name, and time
	 * columns go through toLong, so a missing or non-numeric value becomes 0.
	 */
	private LinkedList<ChatMessage> query(String sql, String[] args) {
		LinkedList<ChatMessage> list = new LinkedList<ChatMessage>();
		SQLiteDatabase db = db();
		if (db == null) {
			return list;
		}
		Cursor c = db.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				ChatMessage m = new ChatMessage();
				m.setMsgID(c.getString(c.getColumnIndex("msgID")));
				m.setShowName(c.getString(c.getColumnIndex("showName")));
				m.setState(c.getInt(c.getColumnIndex("state")));
				m.setCommType(c.getInt(c.getColumnIndex("commType")));
				m.setBody(c.getString(c.getColumnIndex("body")));
				m.setDistance(c.getString(c.getColumnIndex("distance")));
				m.setCreateTime(toLong(c.getString(c.getColumnIndex("createTime"))));
				m.setMsgSendType(c.getString(c.getColumnIndex("msgSendType")));
				m.setLocalFileName(c.getString(c.getColumnIndex("localFileName")));
				m.setFileLength(c.getLong(c.getColumnIndex("fileLength")));
				m.setFromUserid(c.getString(c.getColumnIndex("fromUserid")));
				m.setToUserid(c.getString(c.getColumnIndex("toUserid")));
				m.setAck(c.getInt(c.getColumnIndex("ack")));
				m.setFlowerNumber(c.getInt(c.getColumnIndex("flowerNumber")));
				m.setAckTime(toLong(c.getString(c.getColumnIndex("ackTime"))));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Parses a decimal long and returns 0 for null or non-numeric text: "1700" gives 1700, and
	 * "abc" gives 0.
	 */
	static long toLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0L;
		}
	}
}
