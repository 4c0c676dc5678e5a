/*
 * Keeps the current user's nearby-people list as a table of user ids, and reads it back joined
 * with the stored user details. getInstance hands out one shared instance bound to the database
 * that UserDatabaseManager returns for a user id, and replaces it when that database object
 * changes. Writers call clear and then insert once per user. queryAll returns the joined rows as
 * UserBaseInfo objects in _id order.
 */
package com.elvoria.nearby.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database.DatabaseAccessBase;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.nearby.entity.UserBaseInfo;
import com.telrivio.ApplicationBase;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/****************************************************************
 * 附近的人维护一张表用于存放附近的人列表
 ****************************************************************/
public final class NearbyUserDao extends DatabaseAccessBase {
	/**
	 * The shared instance; it is read and replaced only inside getInstance while lock is held.
	 */
	private static NearbyUserDao instance = null;
	private static Lock lock = new ReentrantLock();

	private NearbyUserDao(SQLiteDatabase database, Context context) {
		super(database, context);
	}

	/**
	 * 获取实例，当前用户的数据库变化时重新创建
	 */
	public static NearbyUserDao getInstance(String userid) {
		// The lock serializes the check-and-create step, so two threads asking at once cannot both
		// build a DAO for the same database.
		lock.lock();
		try {
			if (instance == null) {
				instance = new NearbyUserDao(UserDatabaseManager.getInstance()
						.getDatabase(userid), ApplicationBase.instance);
			} else if (instance.database != UserDatabaseManager.getInstance()
					.getDatabase(userid)) {
				// The comparison is by reference: any database object other than the one the
				// current instance holds causes a new DAO to be built.
				instance = new NearbyUserDao(UserDatabaseManager.getInstance()
						.getDatabase(userid), ApplicationBase.instance);
			}
		} catch (Exception e) {
			// Failures are only printed; the method then returns the previous instance, which is
			// null if the very first creation failed.
			e.printStackTrace();
		}
		lock.unlock();
		return instance;
	}

	/**
	 * 插入一条数据
	 * 
	 * @param user
	 *            对象
	 * @return boolean, true：插入成功，false：插入失败
	 */
	public synchronized boolean insert(UserBaseInfo user) {
		ContentValues values = new ContentValues();
		// Only the user id is stored here; every other field that queryAll returns comes from
		// tab_user_detial through the join on userid.
		values.put("userid", user.getUserid());

		return insertRow("tab_nearlist", values) > 0;
	}

	/**
	 * 清空附近的人表
	 */
	public synchronized boolean clear() {
		// Passes no where clause, so the whole table is targeted; it returns true only when
		// deleteRows reports a positive count, so clearing an already empty table yields false.
		return deleteRows("tab_nearlist", null, null) > 0;
	}

	/**
	 * 返回所有附近的人的基本信息
	 */
	public synchronized ArrayList<UserBaseInfo> queryAll() {
		Cursor cursor = null;
		ArrayList<UserBaseInfo> tempList = new ArrayList<UserBaseInfo>();
		try {
			// The inner join drops near-list ids that have no matching tab_user_detial row. Both
			// tables carry a userid column, but the join makes them equal, so whichever one
			// getColumnIndex picks gives the same value.
			String query = "select * from tab_user_detial as u, tab_nearlist as n where u.userid=n.userid order by n._id asc";
			cursor = rawQuery(query, (String[]) null);
			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					UserBaseInfo info = new UserBaseInfo();
					info.setUserid(cursor.getString(cursor
							.getColumnIndex("userid")));
					info.setNickname(cursor.getString(cursor
							.getColumnIndex("nickname")));
					info.setAvatar(cursor.getString(cursor
							.getColumnIndex("avatar")));
					info.setSigntext(cursor.getString(cursor
							.getColumnIndex("signtext")));
					// The detail table's remarkName column feeds the entity's remark field.
					info.setRemark(cursor.getString(cursor
							.getColumnIndex("remarkName")));

					info.setAge(cursor.getString(cursor
							.getColumnIndex("age")));
					info.setGender(cursor.getString(cursor
							.getColumnIndex("gender")));

					info.setSignsound(cursor.getString(cursor
							.getColumnIndex("signsound")));
					info.setLevel(cursor.getString(cursor
							.getColumnIndex("level")));
					info.setVip_level(cursor.getString(cursor
							.getColumnIndex("vip_level")));
					info.setDistance(cursor.getString(cursor
							.getColumnIndex("distance")));
					info.setLastlogin(cursor.getString(cursor
							.getColumnIndex("lastlogin")));
					info.setGoldcoin(cursor.getString(cursor
							.getColumnIndex("goldcoin")));

					info.setSignsoundtime(cursor.getString(cursor
							.getColumnIndex("signsoundtime")));
					info.setAvatar_verify(cursor.getString(cursor
							.getColumnIndex("avatar_verify")));
					tempList.add(info);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			// An exception part-way through still returns tempList with the rows read so far; the
			// cursor is closed on both the normal and the failing path.
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
		}
		return tempList;
	}
}
