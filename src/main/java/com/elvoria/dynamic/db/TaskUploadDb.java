/*
 * Tracks per-user file upload tasks in the SQLite table tab_task_blog_up, grouped by a taskType
 * string. getInstance returns one shared accessor and rebuilds it whenever the user's database
 * object changes. insertTask writes a task row, and later calls move it between states:
 * updateNetPath stores the server path and sets upstate to 2, while updateUploadCount records a
 * new attempt count and sets upstate back to 0. loadTasks reads all rows of one type together with
 * their _id, which the update methods take as recordId, and deleteByType drops a whole type at
 * once.
 */
package com.elvoria.dynamic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database.DatabaseAccessBase;
import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.dynamic.entity.Pic_Size;
import com.elvoria.dynamic.entity.TaskEntity;
import com.telrivio.ApplicationBase;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 任务上传处理类
 *
 */
public final class TaskUploadDb extends DatabaseAccessBase {

	/**
	 * The static lock guards creating and replacing this field; the synchronized methods guard
	 * data access.
	 */
	public static TaskUploadDb instance = null;
	// 锁对象
	public static Lock lock = new ReentrantLock();

	@SuppressWarnings("static-access")
	public static TaskUploadDb getInstance(String userID) {
		lock.lock();
		try {
			if (instance == null) {
				instance = new TaskUploadDb(UserDatabaseManager.getInstance()
						.getDatabase(userID), ApplicationBase.instance);
			} else {
				// Rebuilt only when UserDatabaseManager returns a different database object for
				// userID.
				if (instance.database != UserDatabaseManager.getInstance()
						.getDatabase(userID)) {
					instance = new TaskUploadDb(UserDatabaseManager
							.getInstance().getDatabase(userID),
							ApplicationBase.instance);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		lock.unlock();
		return instance;
	}

	private TaskUploadDb(SQLiteDatabase database, Context context) {
		super(database, context);
	}

	/**
	 * description：插入数据库
	 * 
	 * @param task
	 */
	public synchronized boolean insertTask(TaskEntity task) {
		ContentValues cv = new ContentValues();
		cv.put("taskType", task.getTaskType());
		cv.put("localPath", task.getLocalPath());
		cv.put("netPath", task.getNetPath());
		cv.put("upstate", task.getUpState());
		cv.put("isFirstBlog", task.getIsFirstBlog());
		// getPicture_size must be non-null; width and height are read back with getString in
		// loadTasks.
		cv.put("width", task.getPicture_size().getWidth());
		cv.put("height", task.getPicture_size().getHeight());
		cv.put("filetype", task.getFiletype());
		cv.put("filelengh", task.getFilelengh());
		cv.put("taskUploadCount", task.getTaskUploadCount());
		return (insertRow("tab_task_blog_up", cv) > 0);
	}

	/**
	 * description：更新数据库网络路径
	 * 
	 * @param recordId
	 * @param newNet
	 */
	public synchronized boolean updateNetPath(int recordId, String newNet) {
		ContentValues cv = new ContentValues();
		cv.put("netPath", newNet);
		// Writing the net path also marks the row with upstate 2; updateUploadCount is the call
		// that sets it back to 0.
		cv.put("upstate", 2);
		return (this.database.update("tab_task_blog_up", cv, "_id=?",
				new String[] { String.valueOf(recordId) }) > 0);
	}
	
	/**
	 * 更新上传图片的次数，并重置上传状态
	 */
	public synchronized boolean updateUploadCount(int recordId, int newCount) {
		ContentValues cv = new ContentValues();
		cv.put("taskUploadCount", newCount);
		// Resets upstate together with the count: recordId 5 with newCount 3 leaves row 5 at count
		// 3 and state 0.
		cv.put("upstate", 0);
		return (this.database.update("tab_task_blog_up", cv, "_id=?",
				new String[] { String.valueOf(recordId) }) > 0);
	}

	/**
	 * 根据任务类型来删除上传图片的进度
	 * 
	 * @param taskType
	 */
	public synchronized boolean deleteByType(String taskType) {
		// True if at least one row of this type was deleted, false if none matched.
		return this.deleteRows("tab_task_blog_up", "taskType=?",
				new String[] { taskType }) > 0;
	}

	/**
	 * description：加载指定类型的上传任务
	 */
	public synchronized ArrayList<TaskEntity> loadTasks(String taskType) {
		ArrayList<TaskEntity> list = new ArrayList<TaskEntity>();
		Cursor cursor = null;
		try {
			cursor = queryRows("tab_task_blog_up", null, "taskType=?",
					new String[] { taskType }, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On query failure cursor stays null and the returned list is empty.
		if (null != cursor) {
			while (cursor.moveToNext()) {
				TaskEntity entitiy = new TaskEntity();
				// _id is copied into taskId so callers can pass it as recordId to updateNetPath
				// and updateUploadCount.
				entitiy.setTaskId(cursor.getInt(cursor.getColumnIndex("_id")));
				entitiy.setTaskType(cursor.getString(cursor
						.getColumnIndex("taskType")));
				entitiy.setLocalPath(cursor.getString(cursor
						.getColumnIndex("localPath")));
				entitiy.setNetPath(cursor.getString(cursor
						.getColumnIndex("netPath")));
				entitiy.setUpState(cursor.getInt(cursor
						.getColumnIndex("upstate")));
				entitiy.setIsFirstBlog(cursor.getInt(cursor
						.getColumnIndex("isFirstBlog")));
				entitiy.setPicture_size(new Pic_Size(cursor.getString(cursor
						.getColumnIndex("width")), cursor.getString(cursor
						.getColumnIndex("height"))));
				entitiy.setFiletype(cursor.getInt(cursor
						.getColumnIndex("filetype")));
				entitiy.setFilelengh(cursor.getString(cursor
						.getColumnIndex("filelengh")));
				entitiy.setTaskUploadCount(cursor.getInt(cursor
						.getColumnIndex("taskUploadCount")));
				list.add(entitiy);
			}
			cursor.close();
		}
		return list;
	}
}
