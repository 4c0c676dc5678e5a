/*
 * Stores guard users for an owner in tab_user_guard of the per-user database, using the same
 * shared-accessor scheme as the other user tables. Rows are linked to their owner through
 * relation_userid: insert adds one guard entry, exists deletes every entry for an owner, and
 * queryGuardUsers reads them back as UserGuardInfo objects.
 */
package com.elvoria.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database.DatabaseAccessBase;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.user.model.UserGuardInfo;
import com.telrivio.ApplicationBase;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class UserGuardDb extends DatabaseAccessBase {
    public static UserGuardDb instance = null;
    public static Lock lock = new ReentrantLock();

    /**
     * 单例, 保证只有一个实例对象
     *
     * @return
     */
    public static UserGuardDb getInstance(String userid) {
        // Reuses the instance while UserDatabaseManager returns the same database object for
        // userid; otherwise a new accessor is built.
        lock.lock();
        try {
            if (instance == null) {
                instance = new UserGuardDb(UserDatabaseManager.getInstance().getDatabase(userid), ApplicationBase.instance);
            } else {
                if (instance.database != UserDatabaseManager.getInstance().getDatabase(userid)) {
                    instance = new UserGuardDb(UserDatabaseManager.getInstance().getDatabase(userid), ApplicationBase.instance);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lock.unlock();
        return instance;
    }

    private UserGuardDb(SQLiteDatabase database, Context context) {
        super(database, context);
    }

    /**
     * 插入一条记录
     *
     * @param relation_userid
     * @param userGuardInfo
     * @return
     */
    public final synchronized boolean insert(String relation_userid, UserGuardInfo userGuardInfo) {
        // relation_userid comes from the caller, not from userGuardInfo, so one guard user can
        // appear under several owners as separate rows.
        ContentValues initialValues = new ContentValues();
        initialValues.put("userid", userGuardInfo.getUserid());
        initialValues.put("avatar", userGuardInfo.getAvatar());
        initialValues.put("username", userGuardInfo.getUsername());
        initialValues.put("nickname", userGuardInfo.getNickname());
        initialValues.put("friendly", userGuardInfo.getFriendly());
        initialValues.put("is_angel", userGuardInfo.getIs_angel());
        initialValues.put("relation_userid", relation_userid);
        return insertRow("tab_user_guard", initialValues) > 0;
    }

    /**
     * 删除该relation_userid的所有守护记录, 有记录被删除时返回true
     *
     * @param relation_userid
     * @return
     */
    public final synchronized boolean exists(String relation_userid) {
        boolean flag = false;
        // A null or empty owner id skips the delete and returns false.
        if (StringUtil.isNotEmpty(relation_userid)) {
            long count = deleteRows("tab_user_guard", "relation_userid=?",
                    new String[]{relation_userid});
            if (count > 0) {
                flag = true;
            }
        }
        return flag;
    }

    /*
     * 查询relation_userid的所有守护用户
     */
    public final synchronized ArrayList<UserGuardInfo> queryGuardUsers(String relation_userid) {
        // Created before the query so that a failed query still yields an empty, non-null list.
        ArrayList<UserGuardInfo> list_guard = new ArrayList<UserGuardInfo>();
        Cursor mCursor = null;
        try {
            mCursor = queryRows("tab_user_guard",
                    null, "relation_userid=?", new String[]{relation_userid},
                    null);
        } catch (Exception e) {
            // A query exception is only logged; mCursor stays null and the empty list is returned.
            AppLogs.logErrorTelrivio("====selectGuardUsers==e=" + e.getMessage());
        }
        if (mCursor != null) {
            // Rows come in the order queryRows returns them, since no sort column is given; every
            // column is read as a string.
            while (mCursor.moveToNext()) {
                UserGuardInfo entity = new UserGuardInfo();
                entity.setUserid(mCursor.getString(mCursor.getColumnIndex("userid")));
                entity.setNickname(mCursor.getString(mCursor.getColumnIndex("nickname")));
                entity.setAvatar(mCursor.getString(mCursor.getColumnIndex("avatar")));
                entity.setUsername(mCursor.getString(mCursor.getColumnIndex("username")));
                entity.setFriendly(mCursor.getString(mCursor.getColumnIndex("friendly")));
                entity.setIs_angel(mCursor.getString(mCursor.getColumnIndex("is_angel")));
                list_guard.add(entity);
            }
            // Closed once every row has been copied; the returned objects hold plain strings, not
            // the cursor.
            mCursor.close();
        }
        return list_guard;
    }
}
