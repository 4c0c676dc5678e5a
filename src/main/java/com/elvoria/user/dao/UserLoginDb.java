/*
 * Records account login details in tab_user_login of the per-user database, with rows keyed by
 * userid holding login name, country, password, token, gender, avatar, the isblank flag and the
 * login time. insert stamps the current time; update, updatePassword and updateGender rewrite the
 * row matched by userid; exists tests for it; getLastLogin reads back the row with the newest
 * userloginTime. The time is kept as text, so its format decides that ordering.
 */
package com.elvoria.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database.DatabaseAccessBase;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.user.model.UserLoginInfo;
import com.telrivio.ApplicationBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class UserLoginDb extends DatabaseAccessBase {
    public static UserLoginDb instance = null;
    public static Lock lock = new ReentrantLock();

    /**
     * 单例, 保证只有一个实例对象
     *
     * @return
     */
    public static UserLoginDb getInstance(String userid) {
        // Reuses the instance only while UserDatabaseManager returns the same database object for
        // this userid; otherwise a new accessor is built. An exception is printed and the earlier
        // instance, possibly null, is returned.
        lock.lock();
        try {
            if (instance == null) {
                instance = new UserLoginDb(UserDatabaseManager.getInstance().getDatabase(userid), ApplicationBase.instance);
            } else {
                if (instance.database != UserDatabaseManager.getInstance().getDatabase(userid)) {
                    instance = new UserLoginDb(UserDatabaseManager.getInstance().getDatabase(userid), ApplicationBase.instance);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lock.unlock();
        return instance;
    }

    private UserLoginDb(SQLiteDatabase database, Context context) {
        super(database, context);
    }

    /**
     * 插入一条记录
     *
     * @param userLoginInfo
     * @return
     */
    public final synchronized boolean insert(UserLoginInfo userLoginInfo) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("loginUserName", userLoginInfo.getLoginUserName());
        initialValues.put("userCountry", userLoginInfo.getUserCountry());
        initialValues.put("userPassword", userLoginInfo.getUserPassword());
        initialValues.put("token", userLoginInfo.getToken());
        initialValues.put("gender", userLoginInfo.getGender());
        initialValues.put("userid", userLoginInfo.getUserid());
        initialValues.put("avatar", userLoginInfo.getAvatar());
        initialValues.put("isblank", userLoginInfo.getIsblank());
        // The login time is the device's current local time as zero-padded year-month-day
        // hour:minute:second text; with that fixed width, comparing the strings in SQL gives the
        // same order as comparing the times, which getLastLogin depends on.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String logintime = format.format(new Date());
        initialValues.put("userloginTime", logintime);
        return insertRow("tab_user_login", initialValues) > 0;
    }

    /**
     * 更新一条记录
     *
     * @param userLoginInfo
     * @return
     */
    public final synchronized boolean update(UserLoginInfo userLoginInfo) {
        boolean flag = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put("loginUserName", userLoginInfo.getLoginUserName());
        initialValues.put("userCountry", userLoginInfo.getUserCountry());
        initialValues.put("userPassword", userLoginInfo.getUserPassword());
        initialValues.put("token", userLoginInfo.getToken());
        initialValues.put("userid", userLoginInfo.getUserid());
        initialValues.put("isblank", userLoginInfo.getIsblank());
        initialValues.put("avatar", userLoginInfo.getAvatar());
        initialValues.put("gender", userLoginInfo.getGender());
        // Unlike insert, the time comes from userLoginInfo as given; a null time sorts after every
        // dated row in getLastLogin's descending order, because SQLite ranks NULL lowest.
        initialValues.put("userloginTime", userLoginInfo.getUserloginTime());
        // userid is both written and used as the match key, so it keeps its value on the matched
        // row; false means no row had this userid.
        long count = updateRows("tab_user_login", initialValues, "userid=?",
                new String[]{userLoginInfo.getUserid()});
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 更新密碼
     *
     * @param userid
     * @return
     */
    public final synchronized boolean updatePassword(String password, String userid) {
        boolean flag = false;
        ContentValues initialValues = new ContentValues();
        // Only the password column changes; true when at least one row with this userid was
        // updated.
        initialValues.put("userPassword", password);
        long count = updateRows("tab_user_login", initialValues, "userid=?",
                new String[]{userid});
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 更新gender
     *
     * @param userid
     * @return
     */
    public final synchronized boolean updateGender(String gender, String userid) {
        boolean flag = false;
        ContentValues initialValues = new ContentValues();
        // Gender is updated on its own, leaving the rest of the login row as it is.
        initialValues.put("gender", gender);
        long count = updateRows("tab_user_login", initialValues, "userid=?",
                new String[]{userid});
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 获取最近一次的登录
     *
     * @return
     */
    public final synchronized UserLoginInfo getLastLogin() {
        UserLoginInfo userLoginInfo = null;
        // No filter: all rows are sorted newest first by the text time and only the first is read,
        // so the latest login of any account in this database wins.
        Cursor mCursor = queryRows("tab_user_login", null,
                null, null, "userloginTime desc");
        if (mCursor != null) {
            // An empty table leaves userLoginInfo null, and null is also returned when queryRows
            // gives no cursor.
            if (mCursor.moveToFirst()) {
                userLoginInfo = new UserLoginInfo();
                userLoginInfo.setUserid(mCursor.getString(mCursor.getColumnIndex("userid")));
                userLoginInfo.setLoginUserName(mCursor.getString(mCursor.getColumnIndex("loginUserName")));
                userLoginInfo.setUserCountry(mCursor.getString(mCursor.getColumnIndex("userCountry")));
                userLoginInfo.setToken(mCursor.getString(mCursor.getColumnIndex("token")));
                userLoginInfo.setUserPassword(mCursor.getString(mCursor.getColumnIndex("userPassword")));
                userLoginInfo.setUserloginTime(mCursor.getString(mCursor.getColumnIndex("userloginTime")));
                userLoginInfo.setIsblank(mCursor.getString(mCursor.getColumnIndex("isblank")));
                userLoginInfo.setGender(mCursor.getString(mCursor.getColumnIndex("gender")));
                userLoginInfo.setAvatar(mCursor.getString(mCursor.getColumnIndex("avatar")));
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return userLoginInfo;
    }

    /**
     * 该userid是否存在
     *
     * @param userid
     * @return
     */
    public final synchronized boolean exists(String userid) {
        boolean flag = false;
        // Any matching row makes the result true; the cursor is closed on both branches.
        Cursor mCursor = queryRows("tab_user_login", null, "userid=?",
                new String[]{userid}, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            flag = true;
            mCursor.close();
        } else {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return flag;
    }
}
