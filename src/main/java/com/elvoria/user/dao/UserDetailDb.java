/*
 * Keeps a per-user cache of profile records in the tab_user_detial table of the SQLite database
 * that UserDatabaseManager hands out for a given userid. getInstance ties the one shared accessor
 * to that database and replaces it when the database object changes, and every data method then
 * runs synchronized on that accessor. insert writes a full row; updateNonEmpty, updateSummary and
 * updatePictrues rewrite columns of the row whose userid matches, differing in which columns they
 * send and whether blank values are dropped; exists checks for such a row. Object and list fields
 * are stored as Gson JSON text, and the medal list keeps only its first entry.
 */
package com.elvoria.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.elvoria.common.database.DatabaseAccessBase;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.control.util.StringUtil;
import com.elvoria.user.model.UserInfo;
import com.telrivio.ApplicationBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Data-access object for a single table; all reads and writes go through the insertRow, updateRows
 * and queryRows helpers of DatabaseAccessBase, bound to the database passed to the private
 * constructor.
 */
public final class UserDetailDb extends DatabaseAccessBase {
    /**
     * Shared accessor returned by getInstance; it is replaced, not changed in place, when the user
     * database changes, so a reference a caller kept earlier still points at the older database.
     */
    public static UserDetailDb instance = null;
    /**
     * Guards the check-and-replace of instance in getInstance; the data methods do not use it and
     * lock on the accessor object itself instead.
     */
    public static Lock lock = new ReentrantLock();

    /**
     * 单例, 保证只有一个实例对象
     *
     * @return
     */
    public static UserDetailDb getInstance(String userid) {
        // Held around the whole check so two threads asking at once cannot both build an accessor;
        // an Exception from the lookup is caught, so the unlock below is still reached.
        lock.lock();
        try {
            // First call: build an accessor over the database UserDatabaseManager returns for this
            // userid, with the application context from ApplicationBase.
            if (instance == null) {
                instance = new UserDetailDb(UserDatabaseManager.getInstance().getDatabase(userid), ApplicationBase.instance);
            } else {
                // Reference comparison: if the manager now returns a different database object, a
                // new accessor replaces the old one; the same database object keeps the existing
                // instance.
                if (instance.database != UserDatabaseManager.getInstance().getDatabase(userid)) {
                    instance = new UserDetailDb(UserDatabaseManager.getInstance().getDatabase(userid), ApplicationBase.instance);
                }
            }
        } catch (Exception e) {
            // On failure the stack trace is printed and instance keeps its earlier value, which is
            // null if no accessor was ever built, so callers may receive null.
            e.printStackTrace();
        }
        lock.unlock();
        return instance;
    }

    /**
     * Private, so accessors are only created through getInstance.
     */
    private UserDetailDb(SQLiteDatabase database, Context context) {
        super(database, context);
    }

    /**
     * 插入一条记录
     *
     * @param userInfo
     * @return
     */
    public final synchronized boolean insert(UserInfo userInfo) {
        // Copies each UserInfo field into a column; several columns differ from their getters,
        // such as xueli from getQualifications, lovestate from getEmotional_states and
        // receive_pictrue from getReceive_picture.
        ContentValues initialValues = new ContentValues();
        initialValues.put("userid", userInfo.getUserid());
        initialValues.put("username", userInfo.getUsername());
        initialValues.put("mobile", userInfo.getMobile());
        initialValues.put("province", userInfo.getProvince());
        initialValues.put("city", userInfo.getCity());
        initialValues.put("online", userInfo.getOnline());
        initialValues.put("isdnd", userInfo.getIsdnd());
        initialValues.put("avatar", userInfo.getAvatar());
        initialValues.put("vip_level", userInfo.getVip_level());
        initialValues.put("avatar_large", userInfo.getAvatar_large());
        initialValues.put("nickname", userInfo.getNickname());
        initialValues.put("remarkName", userInfo.getRemarkName());
        initialValues.put("birthday", userInfo.getBirthday());
        initialValues.put("age", userInfo.getAge());
        initialValues.put("constellation", userInfo.getConstellation());
        initialValues.put("gender", userInfo.getGender());
        initialValues.put("signsound", userInfo.getSignsound());
        initialValues.put("signtext", userInfo.getSigntext());
        initialValues.put("avatarstatus", userInfo.getAvatarstatus());
        initialValues.put("mobilestatus", userInfo.getMobilestatus());
        initialValues.put("signsoundstatus", userInfo.getSignsoundstatus());
        initialValues.put("glod", userInfo.getGlod());
        initialValues.put("experience", userInfo.getExperience());
        initialValues.put("nextexperience", userInfo.getNextexperience());
        initialValues.put("charm", userInfo.getCharm());
        initialValues.put("level", userInfo.getLevel());
        initialValues.put("followers", userInfo.getFollowers());
        initialValues.put("following", userInfo.getFollowing());
        initialValues.put("flower", userInfo.getFlower());
        initialValues.put("praise", userInfo.getPraise());
        initialValues.put("pictrues", userInfo.getPictrues());
        initialValues.put("distance", userInfo.getDistance());
        initialValues.put("lastlogin", userInfo.getLastlogin());
        initialValues.put("signsoundtime", userInfo.getSignsoundtime());
        initialValues.put("goldcoin", userInfo.getGoldcoin());
        initialValues.put("job", userInfo.getJob());
        initialValues.put("gift_num", userInfo.getGift_num());
        initialValues.put("hobby", userInfo.getHobby());
        initialValues.put("tuhao_value", userInfo.getTuhao_value());
        initialValues.put("star_level", userInfo.getStar_level());
        initialValues.put("voice_value", userInfo.getVoice_value());
        initialValues.put("cdr_time", userInfo.getCdr_time());
        initialValues.put("allow_call", userInfo.getAllow_call());
        initialValues.put("avatar_verify", userInfo.getAvatar_verify());
        initialValues.put("height", userInfo.getHeight());
        initialValues.put("weight", userInfo.getWeight());
        initialValues.put("xueli", userInfo.getQualifications());
        initialValues.put("income", userInfo.getIncome());
        initialValues.put("lovestate", userInfo.getEmotional_states());
        initialValues.put("car_verify", userInfo.getCar_verify());
        initialValues.put("car_img", userInfo.getCar_img());
        initialValues.put("car_type", userInfo.getCar_type());
        initialValues.put("isfavorited", userInfo.getIsfavorited());
        initialValues.put("blogs", userInfo.getBlogs());
        // Only the first medal id is kept in medal_img; a null or empty list leaves the column out
        // of the insert, so SQLite fills it with the column's default.
        if (userInfo.getMedal_id() != null && userInfo.getMedal_id().size() > 0) {
            List<String> list_medal_img = userInfo.getMedal_id();
            initialValues.put("medal_img", list_medal_img.get(0));
        }
        initialValues.put("msg_style", userInfo.getMsg_style());
        // Object and list fields are serialized to JSON text; Gson turns a null field into the
        // string "null", which insert stores as it is.
        Gson gson = new Gson();
        String tuhao_honor_json = gson.toJson(userInfo.getTuhao_honor());
        initialValues.put("tuhao_honor", tuhao_honor_json);
        String charm_honor_json = gson.toJson(userInfo.getCharm_honor());
        initialValues.put("charm_honor", charm_honor_json);
        String pictrue_json = gson.toJson(userInfo.getReceive_picture());
        initialValues.put("receive_pictrue", pictrue_json);
        String make_call_json = gson.toJson(userInfo.getMake_call());
        initialValues.put("makecall", make_call_json);
        String message_json = gson.toJson(userInfo.getSend_message());
        initialValues.put("sendmessage", message_json);
        // True only when insertRow reports a positive result; nothing here checks for an existing
        // row with the same userid.
        return insertRow("tab_user_detial", initialValues) > 0;
    }

    /**
     * 更新一条记录
     *
     * @param userInfo
     * @return
     */
    public final synchronized boolean updateNonEmpty(UserInfo userInfo) {
        // Stays false both when nothing is left to write and when no row matched the userid.
        boolean flag = false;
        ContentValues initialValues = new ContentValues();
        // Username, gender, nickname, birthday, avatar_large and vip_level are added only when
        // StringUtil.isEmpty rejects them; the other fields are added as they come and thinned by
        // the loop further down.
        if (!StringUtil.isEmpty(userInfo.getUsername())) {
            initialValues.put("username", userInfo.getUsername());
        }
        if (!StringUtil.isEmpty(userInfo.getGender())) {
            initialValues.put("gender", userInfo.getGender());
        }
        if (!StringUtil.isEmpty(userInfo.getNickname())) {
            initialValues.put("nickname", userInfo.getNickname());
        }
        if (!StringUtil.isEmpty(userInfo.getBirthday())) {
            initialValues.put("birthday", userInfo.getBirthday());
        }
        if (!StringUtil.isEmpty(userInfo.getAvatar_large())) {
            initialValues.put("avatar_large", userInfo.getAvatar_large());
        }
        if (!StringUtil.isEmpty(userInfo.getVip_level())) {
            initialValues.put("vip_level", userInfo.getVip_level());
        }
        StringUtil.isEmpty(userInfo.getUsername());
        // Remaining fields go in without a check; empty ones are removed before the update runs.
        initialValues.put("mobile", userInfo.getMobile());
        initialValues.put("province", userInfo.getProvince());
        initialValues.put("city", userInfo.getCity());
        initialValues.put("online", userInfo.getOnline());
        initialValues.put("isdnd", userInfo.getIsdnd());
        initialValues.put("avatar", userInfo.getAvatar());
        initialValues.put("remarkName", userInfo.getRemarkName());
        initialValues.put("age", userInfo.getAge());
        initialValues.put("constellation", userInfo.getConstellation());
        initialValues.put("signsound", userInfo.getSignsound());
        initialValues.put("signtext", userInfo.getSigntext());
        initialValues.put("avatarstatus", userInfo.getAvatarstatus());
        initialValues.put("mobilestatus", userInfo.getMobilestatus());
        initialValues.put("signsoundstatus", userInfo.getSignsoundstatus());
        initialValues.put("glod", userInfo.getGlod());
        initialValues.put("experience", userInfo.getExperience());
        initialValues.put("nextexperience", userInfo.getNextexperience());
        initialValues.put("charm", userInfo.getCharm());
        initialValues.put("level", userInfo.getLevel());
        initialValues.put("followers", userInfo.getFollowers());
        initialValues.put("following", userInfo.getFollowing());
        initialValues.put("flower", userInfo.getFlower());
        initialValues.put("praise", userInfo.getPraise());
        initialValues.put("pictrues", userInfo.getPictrues());
        initialValues.put("distance", userInfo.getDistance());
        initialValues.put("signsoundtime", userInfo.getSignsoundtime());
        initialValues.put("lastlogin", userInfo.getLastlogin());
        initialValues.put("goldcoin", userInfo.getGoldcoin());
        initialValues.put("job", userInfo.getJob());
        initialValues.put("gift_num", userInfo.getGift_num());
        initialValues.put("hobby", userInfo.getHobby());
        initialValues.put("tuhao_value", userInfo.getTuhao_value());
        initialValues.put("star_level", userInfo.getStar_level());
        initialValues.put("voice_value", userInfo.getVoice_value());
        initialValues.put("cdr_time", userInfo.getCdr_time());
        initialValues.put("allow_call", userInfo.getAllow_call());
        initialValues.put("avatar_verify", userInfo.getAvatar_verify());
        initialValues.put("height", userInfo.getHeight());
        initialValues.put("weight", userInfo.getWeight());
        initialValues.put("xueli", userInfo.getQualifications());
        initialValues.put("income", userInfo.getIncome());
        initialValues.put("lovestate", userInfo.getEmotional_states());
        initialValues.put("car_type", userInfo.getCar_type());
        initialValues.put("car_img", userInfo.getCar_img());
        initialValues.put("car_verify", userInfo.getCar_verify());
        initialValues.put("isfavorited", userInfo.getIsfavorited());
        initialValues.put("blogs", userInfo.getBlogs());
        if (userInfo.getMedal_id() != null && userInfo.getMedal_id().size() > 0) {
            List<String> list_medal_img = userInfo.getMedal_id();
            initialValues.put("medal_img", list_medal_img.get(0));
        }
        initialValues.put("msg_style", userInfo.getMsg_style());
        // A null object serializes to the string "null", which the cleanup loop drops. Example:
        // getMake_call() returns null, makecall becomes "null", the loop removes that key, and the
        // row's makecall column keeps its old value.
        Gson gson = new Gson();
        String tuhao_honor_json = gson.toJson(userInfo.getTuhao_honor());
        initialValues.put("tuhao_honor", tuhao_honor_json);
        String charm_honor_json = gson.toJson(userInfo.getCharm_honor());
        initialValues.put("charm_honor", charm_honor_json);
        String pictrue_json = gson.toJson(userInfo.getReceive_picture());
        initialValues.put("receive_pictrue", pictrue_json);
        String make_call_json = gson.toJson(userInfo.getMake_call());
        initialValues.put("makecall", make_call_json);
        String message_json = gson.toJson(userInfo.getSend_message());
        initialValues.put("sendmessage", message_json);
        // 空值（部分资料里没有的字段）不覆盖已存的
        for (String key : new ArrayList<String>(initialValues.keySet())) {
            // Walks a copy of the key set because entries are removed from initialValues during
            // the loop; getAsString reads each value as text, so a number is judged by its decimal
            // form.
            String value = initialValues.getAsString(key);
            if (StringUtil.isEmpty(value) || "null".equals(value)) {
                initialValues.remove(key);
            }
        }
        // With every field dropped there is nothing to set, so no UPDATE is run and false is
        // returned.
        if (initialValues.size() == 0) {
            return flag;
        }
        // Only the row for this userid is touched; userid itself is never in the value set, so the
        // key column does not change.
        long count = updateRows("tab_user_detial", initialValues,
                "userid=?", new String[]{
                        userInfo.getUserid()});
        // count is the number of rows updated; zero means no row exists yet for this userid, and
        // insert is what creates one.
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 更新照片字段
     *
     * @param pictrues
     * @return
     */
    public final synchronized boolean updatePictrues(String userid, String pictrues) {
        // Replaces only the pictrues column, with no empty check, so a null pictrues writes NULL.
        boolean flag = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put("pictrues", pictrues);
        long count = updateRows("tab_user_detial", initialValues,
                "userid=?", new String[]{userid});
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 更新部分用户信息
     *
     * @param userInfo
     * @return
     */
    public final synchronized boolean updateSummary(UserInfo userInfo) {
        // Writes a fixed subset of columns with no empty-value filtering: unlike updateNonEmpty, a
        // null or empty field here overwrites what was stored. Username, mobile, province, city,
        // the counters not listed here and the JSON honor and call fields are left untouched.
        boolean flag = false;
        ContentValues initialValues = new ContentValues();
        initialValues.put("nickname", userInfo.getNickname());
        initialValues.put("avatar", userInfo.getAvatar());
        initialValues.put("signtext", userInfo.getSigntext());
        initialValues.put("remarkName", userInfo.getRemarkName());
        initialValues.put("age", userInfo.getAge());
        initialValues.put("gender", userInfo.getGender());
        initialValues.put("signsound", userInfo.getSignsound());
        initialValues.put("signsoundtime", userInfo.getSignsoundtime());
        initialValues.put("level", userInfo.getLevel());
        initialValues.put("distance", userInfo.getDistance());
        initialValues.put("lastlogin", userInfo.getLastlogin());
        initialValues.put("goldcoin", userInfo.getGoldcoin());
        initialValues.put("job", userInfo.getJob());
        initialValues.put("gift_num", userInfo.getGift_num());
        initialValues.put("hobby", userInfo.getHobby());
        initialValues.put("tuhao_value", userInfo.getTuhao_value());
        initialValues.put("star_level", userInfo.getStar_level());
        initialValues.put("voice_value", userInfo.getVoice_value());
        initialValues.put("cdr_time", userInfo.getCdr_time());
        initialValues.put("allow_call", userInfo.getAllow_call());
        initialValues.put("avatar_verify", userInfo.getAvatar_verify());
        initialValues.put("height", userInfo.getHeight());
        initialValues.put("weight", userInfo.getWeight());
        initialValues.put("car_type", userInfo.getCar_type());
        initialValues.put("car_img", userInfo.getCar_img());
        initialValues.put("car_verify", userInfo.getCar_verify());
        initialValues.put("isfavorited", userInfo.getIsfavorited());
        initialValues.put("blogs", userInfo.getBlogs());
        // medal_img stays unchanged when the list is null or empty, since the key is not added.
        if (userInfo.getMedal_id() != null && userInfo.getMedal_id().size() > 0) {
            List<String> list_medal_img = userInfo.getMedal_id();
            initialValues.put("medal_img", list_medal_img.get(0));
        }
        initialValues.put("msg_style", userInfo.getMsg_style());
        // Matched by userid; true when at least one row was updated.
        long count = updateRows("tab_user_detial", initialValues,
                "userid=?", new String[]{userInfo.getUserid()});
        if (count > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 该userid是否存在
     *
     * @param userid
     * @return
     */
    public final synchronized boolean exists(String userid) {
        // Selects all columns of matching rows only to count them; any row for this userid makes
        // the result true.
        boolean flag = false;
        Cursor mCursor = queryRows("tab_user_detial", null, "userid=?", new String[]{userid}, null);
        if (mCursor != null && mCursor.getCount() > 0) {
            flag = true;
        }
        // The cursor is closed whether or not a row was found; a null cursor from queryRows counts
        // as not found.
        if (mCursor != null) {
            mCursor.close();
        }
        return flag;
    }
}
