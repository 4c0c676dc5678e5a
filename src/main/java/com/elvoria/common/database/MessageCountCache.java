/*
 * Records message ids in the tab_message_count table of the current user's database and answers
 * whether an id is already there. getInstance keeps one shared instance and rebuilds it whenever
 * the database returned for the given user is a different object. Callers should therefore fetch
 * it for each use rather than hold it across user changes.
 */
package com.elvoria.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database2.UserDatabaseManager;
import com.telrivio.ApplicationBase;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class MessageCountCache extends DatabaseAccessBase {
	public static Lock lock = new ReentrantLock();
	public static MessageCountCache instance = null;

	private MessageCountCache(SQLiteDatabase database, Context context) {
		super(database, context);
	}

	public static MessageCountCache getInstance(String userid) {

		lock.lock();
		try {
			if (instance == null) {
				instance = new MessageCountCache(UserDatabaseManager.getInstance().getDatabase(userid),
						ApplicationBase.instance);
			} else if(instance.database != UserDatabaseManager.getInstance().getDatabase(userid))
			{		
				instance = new MessageCountCache(UserDatabaseManager.getInstance().getDatabase(userid),
						ApplicationBase.instance);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// If construction throws, the exception is printed and whatever instance is already held,
		// possibly null, is returned.
		MessageCountCache result = instance;
		lock.unlock();
		return result;
	}

	public final boolean hasMessage(String messageid) {
		boolean hasmessage = false;
		String whereClause = "messageid=?";
		Cursor cursor = queryRows("tab_message_count", null, whereClause,new String[] { messageid }, null);

		// Any matching row counts, so duplicates also give true.
		if (cursor != null && cursor.getCount() > 0) {
			hasmessage = true;
		}
		closeCursor(cursor);
		return hasmessage;
	}

	public final boolean recordMessage(String messageid) {
		ContentValues cv = new ContentValues();
		cv.put("messageid", messageid);

		// insert returns -1 on failure, which gives false.
		if (insertRow("tab_message_count", cv) > 0) {
			return true;
		}
		return false;
	}

	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();			
		}
	}
}
