/*
 * Persists locally published task blog posts in the per-user SQLite table tab_task_blog.
 * getInstance hands out one shared accessor and rebuilds it whenever the database that
 * UserDatabaseManager returns for the given user differs from the one it wraps, so callers should
 * fetch it per user rather than keep it. insertBlog writes a BlogEntity as one row, and the two
 * update methods change publish time and retry count by row _id or by the local taskBlogId.
 * loadTaskBlogs reads every row back into entities. The data methods are synchronized on the
 * instance, while the static lock guards only the creation and replacement of instance.
 */
package com.elvoria.dynamic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database.DatabaseAccessBase;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.control.tools.AppLogs;
import com.elvoria.control.util.StringUtil;
import com.elvoria.dynamic.entity.BlogEntity;
import com.elvoria.dynamic.entity.Pic_Size;
import com.telrivio.ApplicationBase;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 描述：任务发布动态的数据库操作类
 */
public final class BlogTaskDb extends DatabaseAccessBase {

	/**
	 * Replaced rather than updated when the user's database changes, so a reference a caller kept
	 * earlier can still point at the older database.
	 */
	public static BlogTaskDb instance = null;
	// 锁对象
	public static Lock lock = new ReentrantLock();

	@SuppressWarnings("static-access")
	public static BlogTaskDb getInstance(String userID) {
		lock.lock();
		try {
			if (instance == null) {
				instance = new BlogTaskDb(
						UserDatabaseManager.getInstance().getDatabase(userID),
						ApplicationBase.instance);
			} else {
				// This is a reference comparison: a new accessor is built only when the manager
				// returns a different SQLiteDatabase object for this user, for example after
				// switching to another user's ID.
				if (instance.database != UserDatabaseManager.getInstance().getDatabase(userID)) {
					instance = new BlogTaskDb(UserDatabaseManager.getInstance()
							.getDatabase(userID), ApplicationBase.instance);
				}
			}

		} catch (Exception e) {
			// When the manager throws, instance keeps its previous value, which is null on a first
			// call, and that value is returned.
			e.printStackTrace();
		}
		lock.unlock();
		return instance;
	}

	private BlogTaskDb(SQLiteDatabase database, Context context) {
		super(database, context);
	}

	/**
	 * description：插入数据库
	 * 
	 * @param tempBlog
	 */
	public synchronized boolean insertBlog(BlogEntity tempBlog) {
		ContentValues values = new ContentValues();
		// taskBlogId holds the entity's local id, the key used by updateBlogByLocalId and
		// deleteBlogByLocalId; netBlogId below holds getId.
		values.put("taskBlogId", tempBlog.getLocalid());
		// Stored as text; loadTaskBlogs turns it back into a long with StringUtil.toLong.
		values.put("publictime", String.valueOf(tempBlog.getPublictime()));
		values.put("description", tempBlog.getDescription());
		values.put("soundTime", tempBlog.getSoundtime());
		values.put("soundPath", tempBlog.getSoundPath());
		values.put("upstate", tempBlog.getIsUploadSuccess());
		values.put("retrytime", tempBlog.getRetrytime());
		values.put("picnums", tempBlog.getPic_nums());
		values.put("netBlogId", tempBlog.getId());
		// getPicture_size must be non-null here, or a NullPointerException is thrown before any
		// row is written.
		values.put("width", tempBlog.getPicture_size().getWidth());
		values.put("height", tempBlog.getPicture_size().getHeight());
		values.put("share", tempBlog.getSharetotal());
		// Any insertRow result above zero counts as success.
		return (insertRow("tab_task_blog", values) > 0);
	}

	/**
	 * description：根据记录id更新本地缓存的时间戳和重试次数
	 * 
	 * @param taskId
	 * @param publicTimeStamp
	 * @param retrytime
	 */
	public synchronized boolean updateBlogById(int taskId,
			String publicTimeStamp, int retrytime) {
		boolean succ = true;
		// Non-positive ids never reach the database and return false.
		if (taskId > 0) {
			ContentValues values = new ContentValues();
			// An empty timestamp leaves the stored publictime untouched, while retrytime is always
			// written.
			if (StringUtil.isNotEmpty(publicTimeStamp)) {
				values.put("publictime", publicTimeStamp);
			}
			values.put("retrytime", retrytime);
			int updateid = database.update("tab_task_blog", values,
					"_id=?", new String[] { String.valueOf(taskId) });
			succ = updateid > 0;
		} else {
			succ = false;
		}
		return succ;
	}

	/**
	 * 描述：根据本地id更新发布时间和重试次数
	 *
	 * @param blogID
	 * @param createtime
	 * @param retrytime
	 */
	public synchronized boolean updateBlogByLocalId(String blogID, String createtime, int retrytime) {
		boolean succ = true;
		if (StringUtil.isNotEmpty(blogID)) {
			ContentValues values = new ContentValues();
			if (StringUtil.isNotEmpty(createtime)) {
				values.put("publictime", createtime);
			}
			values.put("retrytime", retrytime);
			// Matches on the local id, so every row sharing that taskBlogId is updated; true if at
			// least one row changed.
			int updateid = database.update("tab_task_blog", values,
					"taskBlogId=?", new String[] { blogID });
			succ = updateid > 0;
		} else {
			succ = false;
		}
		return succ;
	}
	/**
	 * 描述：根据本地id删除任务动态
	 * @param blogID
	 */
	public synchronized boolean deleteBlogByLocalId(String blogID) {
		// Returns false when no row has this local id.
		int deleteid= deleteRows("tab_task_blog", "taskBlogId=?", new String[] { blogID });
		return deleteid>0;
	}
	
	/**
	 * description：加载本地数据库中的任务动态
	 */
	public synchronized ArrayList<BlogEntity> loadTaskBlogs(int remindUser) {
		ArrayList<BlogEntity> list = new ArrayList<BlogEntity>();
		Cursor cursor = null;
		try {
			// No selection is given, so every row in the table is loaded, in whatever order
			// queryRows yields.
			cursor = queryRows("tab_task_blog", null, null, null, null);
		} catch (Exception e) {
			AppLogs.logErrorTelrivio("===查询动态数据库=e="+e.getMessage());
		}
		// A failed query leaves cursor null and an empty list is returned.
		if (null != cursor) {
			while (cursor.moveToNext()) {
				BlogEntity tempBlog = new BlogEntity();
				tempBlog.setPublictime(StringUtil.toLong(cursor.getString(cursor
						.getColumnIndex("publictime"))));
				tempBlog.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				tempBlog.setSoundtime(cursor.getString(cursor
						.getColumnIndex("soundTime")));
				tempBlog.setSoundPath(cursor.getString(cursor
						.getColumnIndex("soundPath")));
				tempBlog.setIsUploadSuccess(cursor.getInt(cursor
						.getColumnIndex("upstate")));
				tempBlog.setRetrytime(cursor.getInt(cursor
						.getColumnIndex("retrytime")));
				tempBlog.setPic_nums(cursor.getInt(cursor
						.getColumnIndex("picnums")));
				tempBlog.setId(cursor.getString(cursor
						.getColumnIndex("netBlogId")));
				tempBlog.setLocalid(cursor.getString(cursor
						.getColumnIndex("taskBlogId")));
				tempBlog.setPicture_size(new Pic_Size(cursor.getString(cursor
						.getColumnIndex("width")), cursor.getString(cursor
						.getColumnIndex("height"))));
				tempBlog.setSharetotal(cursor.getString(cursor
						.getColumnIndex("share")));
				// Overrides the upstate just read, so every loaded entity carries 2 whatever value
				// was stored.
				tempBlog.setIsUploadSuccess(2);
				// Only remindUser 1 fills the author fields from ApplicationBase.userInfo, which
				// must be set then; the counters become "0" and dateline gets fixed text.
				if (remindUser == 1) {// 填充当前用户的信息
					tempBlog.setUserid(ApplicationBase.userInfo.getUserid());
					tempBlog.setAge(ApplicationBase.userInfo.getAge());
					tempBlog.setAvatar(ApplicationBase.userInfo.getAvatar());
					tempBlog.setNickname(ApplicationBase.userInfo.getNickname());
					tempBlog.setAvatar_verify(ApplicationBase.userInfo
							.getAvatar_verify());
					tempBlog.setVip_level(ApplicationBase.userInfo
							.getVip_level());
					tempBlog.setGender(ApplicationBase.userInfo.getGender());
					tempBlog.setGifts("0");
					tempBlog.setDateline("刚刚");
					tempBlog.setComments("0");
					tempBlog.setHot("0");
				}
				list.add(tempBlog);
			}
			cursor.close();
		}
		return list;
	}
}
