/*
 * Caches album photos in tab_album of the login user's database, keyed by photo id. saveAlbum
 * upserts one photo, and the update methods change single columns by id. removeStaleAlbums prunes
 * a user's rows against the ids the caller still holds, and queryAlbums reads them back in ord
 * order. Without a database each method writes nothing, saveAlbum returns false and queryAlbums
 * returns an empty list.
 */
package com.elvoria.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database2.UserDatabaseManager;
import com.elvoria.model.entity.DragUserAlbumInfo;
import com.elvoria.model.entity.UserAlbumInfo;
import com.dorrerel.tools.SharePreferenceHelp;
import com.telrivio.ApplicationBase;

import java.util.ArrayList;

/**
 * 相册照片的本地缓存 (表 tab_album). 数据库属于当前登录用户 (偏好 userid).
 */
public final class AlbumDao {

	private static SQLiteDatabase db() {
		return UserDatabaseManager.getInstance().getDatabase(
				SharePreferenceHelp.getInstance(ApplicationBase.instance).getStringValue("userid"));
	}

	/**
	 * Only calls db(), which fetches the database for the login user; the handle is discarded.
	 */
	public static void open() {
		db();
	}

	/** 按 id 保存 (已有则更新) */
	public static boolean saveAlbum(DragUserAlbumInfo info) {
		SQLiteDatabase db = db();
		if (db == null || info == null) {
			return false;
		}
		ContentValues cv = new ContentValues();
		// The userid column takes m_ailiaoName, and queryAlbums maps it back to the same field.
		cv.put("userid", info.m_ailiaoName);
		cv.put("ord", info.m_ord);
		cv.put("thumb", info.m_icoNetWorkUrl);
		cv.put("large", info.m_imageNetWorkUrl);
		cv.put("description", info.m_desc);
		cv.put("praise", info.m_praiseCount);
		cv.put("egg", info.m_treadCount);
		cv.put("price", info.price);
		cv.put("is_praise", info.is_praise);
		cv.put("unlock_times", info.unlock_times);
		cv.put("status", info.status);
		String[] id = new String[] { String.valueOf(info.m_id) };
		// It updates first. Only when no row has this id is the id added and a new row inserted,
		// so saving the same photo again keeps one row.
		if (db.update("tab_album", cv, "id=?", id) > 0) {
			return true;
		}
		cv.put("id", info.m_id);
		return db.insert("tab_album", null, cv) != -1;
	}

	/** 删除 userid 的照片中 id 不在 keepIds (逗号分隔) 里的 */
	public static void removeStaleAlbums(String userid, String keepIds) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		// Example: keepIds "3, 5" gives the where clause "userid=? and id not in (?,?)" with args
		// [userid, "3", "5"]. Each id is trimmed and bound as an argument rather than spliced into
		// the SQL.
		String[] ids = keepIds.split(",");
		StringBuilder where = new StringBuilder("userid=? and id not in (");
		String[] args = new String[ids.length + 1];
		args[0] = userid;
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			args[i + 1] = ids[i].trim();
		}
		where.append(')');
		db.delete("tab_album", where.toString(), args);
	}

	public static void deleteAlbum(long id) {
		SQLiteDatabase db = db();
		if (db != null) {
			db.delete("tab_album", "id=?", new String[] { String.valueOf(id) });
		}
	}

	/**
	 * Shared by the three single-column updates; an id with no row changes nothing.
	 */
	private static void update(long id, ContentValues cv) {
		SQLiteDatabase db = db();
		if (db != null) {
			db.update("tab_album", cv, "id=?", new String[] { String.valueOf(id) });
		}
	}

	public static void updatePriceAndStatus(long id, String price, String status) {
		ContentValues cv = new ContentValues();
		cv.put("price", price);
		cv.put("status", status);
		update(id, cv);
	}

	public static void updatePraiseCount(long id, long praise) {
		ContentValues cv = new ContentValues();
		cv.put("praise", praise);
		update(id, cv);
	}

	public static void updateIndex(long id, int index) {
		ContentValues cv = new ContentValues();
		cv.put("ord", index);
		update(id, cv);
	}

	/** userid 的照片, 按排序 */
	@SuppressWarnings("unchecked")
	public static <T extends UserAlbumInfo> ArrayList<T> queryAlbums(String userid) {
		ArrayList<T> list = new ArrayList<T>();
		SQLiteDatabase db = db();
		if (db == null) {
			return list;
		}
		// The column order here fixes the cursor indexes 0 to 11 read below, and sorting by ord
		// gives the order set through updateIndex.
		Cursor c = db.query("tab_album", new String[] { "id", "userid", "ord", "thumb", "large", "description",
				"praise", "egg", "price", "is_praise", "unlock_times", "status" }, "userid=?",
				new String[] { userid }, null, null, "ord");
		try {
			while (c.moveToNext()) {
				DragUserAlbumInfo info = new DragUserAlbumInfo();
				info.m_id = c.getLong(0);
				info.m_ailiaoName = c.getString(1);
				info.m_ord = c.getInt(2);
				info.m_icoNetWorkUrl = c.getString(3);
				info.m_imageNetWorkUrl = c.getString(4);
				info.m_desc = c.getString(5);
				info.m_praiseCount = c.getLong(6);
				info.m_treadCount = c.getLong(7);
				info.price = c.getString(8);
				info.is_praise = c.getString(9);
				info.unlock_times = c.getString(10);
				info.status = c.getString(11);
				// Each row is built as a DragUserAlbumInfo and cast without a check, so T must be
				// a type that DragUserAlbumInfo is.
				list.add((T) info);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
