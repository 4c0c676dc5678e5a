/*
 * Keeps one SQLiteOpenHelper per login user name and defines that user's database schema at
 * version 22. getInstance caches helpers in a static map, so repeated calls for a name share one
 * helper. When the helper opens a file, SQLiteOpenHelper calls onCreate for a new file or
 * onUpgrade for an older version. onCreate builds each table at its current shape, while onUpgrade
 * replays the per-version changes in order. Both paths call createSettingAndAlbumTables, so the
 * version 22 tables are defined once.
 */
package com.elvoria.common.database2;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Each login user name gets its own database file at schema version 22. For example, the name
 * "abc" gives the file "abc_users.db".
 */
public final class UserDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Keyed by login user name. The class has no code that removes an entry, so a helper created
	 * for a name is reused for the rest of the process.
	 */
	private static Map<String, UserDatabaseHelper> helpers = new HashMap<String, UserDatabaseHelper>();

	/**
	 * Synchronized so two threads asking for the same new name cannot each build a helper and
	 * overwrite one another's map entry.
	 */
	public static synchronized UserDatabaseHelper getInstance(
			final Context context, final String loginUserName) {
		// A null name is a valid HashMap key and would reach the constructor, where string
		// concatenation makes it the file "null_users.db".
		if (helpers.get(loginUserName) == null) {
			UserDatabaseHelper helper = new UserDatabaseHelper(context,
					loginUserName);
			helpers.put(loginUserName, helper);
		}

		return helpers.get(loginUserName);
	}

	private UserDatabaseHelper(final Context context,
			final String loginUserName) {
		// The null factory selects the default cursor factory. No file is opened here;
		// SQLiteOpenHelper opens it, and runs onCreate or onUpgrade, on the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, loginUserName + "_users.db", null, 22);
	}


	@Override
	public final void onCreate(final SQLiteDatabase db) throws SQLException {

		// Removes any existing tab_message so the CREATE below always builds the column set listed
		// here. CREATE TABLE IF NOT EXISTS on its own would keep an older table shape.
		db.execSQL("drop table if exists tab_message;");

		// Rows inserted without flowerNumber store 0.
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_message ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "msgID text,"
				+ "showName text," + "state INTEGER," + "commType INTEGER,"
				+ "body text," + "distance text," + "createTime text,"
				+ "msgSendType text," + "localFileName text,"
				+ "fileLength INTEGER," + "fromUserid text,"
				+ "toUserid text," + "ack INTEGER,"
				+ "flowerNumber INTEGER DEFAULT 0,"

				+ "ackTime text" + ");");
		// flag defaults to 0 for inserts that leave it out.
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_recent_message ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "msgID text,"
				+ "showName text," + "newNum INTEGER," + "message text,"
				+ "commType INTEGER," + "state INTEGER," + "distance text,"
				+ "createTime text," + "userid text,"
				+ "flag INTEGER default 0" + ");");
		// Every profile field is stored as text. The columns that onUpgrade adds in steps 4
		// through 21 are part of this definition, so a new file needs none of those ALTERs.
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_detial ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "userid text,"
				+ "username text," + "mobile text," + "province text,"
				+ "city text," + "online text," + "isdnd text," + "avatar text,"
				+ "avatar_large text," + "nickname text," + "remarkName text,"// 备注
				+ "goldcoin text," + "birthday text," + "age text,"
				+ "constellation text," + "gender text," + "signsound text,"
				+ "signtext text," + "avatarstatus text,"
				+ "mobilestatus text," + "signsoundstatus text,"
				+ "glod text," +
				"experience text,"
				+ "nextexperience text," + "charm text," + "level text,"
				+ "followers text," + "following text," + "flower text,"
				+ "height text," + "weight text," + "xueli text,"
				+ "income text," + "lovestate text," + "makecall text,"
				+ "sendmessage text,"
				+ "blogs text," + "praise text," + "pictrues text,"
				+ "distance text," + "lastlogin text," + "job text,"
				+ "hobby text," + "voice_value text," + "cdr_time text,"
				+ "gift_num text," + "tuhao_value text," + "star_level text,"+
				"allow_call text,"+
				"tuhao_honor text," +
				"charm_honor text," +
				"receive_pictrue text," +
				"vip_level text," +
				"isfavorited text," +
				"car_verify text," +
				"car_img text," +
				"car_type text," +
				"msg_style text," +
				"medal_img text," +
				"avatar_verify text," +
				"signsoundtime text" + ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_black ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "userid text,"
				+ "datetime text" + ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_friend ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "userid text,"
				+ "follow text," + "fromdate text," + "todate text" + ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS tab_nearlist ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "userid text"
				+ ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_login ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "loginUserName text," + "userCountry text,"
				+ "userPassword text," + "token text," + "userid text,"
				+ "isblank text,"
				+ "gender text," + "avatar text,"
				+ "userloginTime text" +
				");");
		
		// right defaults to 1 and ifFlicked to 0. Step 2 of onUpgrade adds ifFlicked to older
		// files with the same default.
		db.execSQL("CREATE TABLE IF NOT EXISTS call_right ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "userid text,"
				+ "right INTEGER DEFAULT 1," +"ifFlicked INTEGER DEFAULT 0"+");");
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_message_count ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "messageid text"

				+ ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_msg_config ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid text,"+"islock text,unlockNum text"

				+ ");");
		
		
		// Unlike most statements here, this one has no IF NOT EXISTS, so the table and its index
		// must not already exist; otherwise execSQL throws SQLException.
		db.execSQL("CREATE TABLE UserBehavior (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
				"toUserId varchar(255) NOT NULL, inputWay integer DEFAULT 0, draft text)");
		// The unique index allows at most one UserBehavior row per toUserId, so a second plain
		// insert for the same user fails.
		db.execSQL("CREATE UNIQUE INDEX toUserId_index ON UserBehavior (toUserId);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_guard ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid text,"
				+ "avatar text,"
				+ "username text,"
				+ "nickname text,"
				+ "friendly text,"
				+ "is_angel text,"
				+ "relation_userid text" + ");");
		
		//下载缓存的数据库
		db.execSQL("CREATE TABLE IF NOT EXISTS downloads (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,fileUrl text" +
				" not null,filePath text,downloadId integer default -1);");
		// Each fileUrl can appear in only one downloads row. downloadId is -1 until a value is
		// stored.
		db.execSQL("CREATE UNIQUE INDEX fileUrl_index ON downloads (fileUrl);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_task_blog_up ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "taskType text,"
				+ "localPath text,"
				+ "netPath text,"
				+ "upstate INTEGER,"
				+ "isFirstBlog INTEGER,"
				+ "width text,"
				+ "height text,"
				+ "filetype INTEGER,"
				+ "filelengh text,"
				+ "taskUploadCount INTEGER" + ");");
		
		// soundPath and share are created here directly, while the upgrade path adds them later in
		// steps 15 and 17.
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_task_blog ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "publictime text,"
				+ "description text,"
				+ "soundTime text,"
				+ "soundPath text,"
				+ "upstate INTEGER,"
				+ "retrytime INTEGER,"
				+ "picnums INTEGER,"
				+ "netBlogId text,"
				+ "width text,"
				+ "height text,"
				+ "share text,"
				+ "taskBlogId text" + ");");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS adinfo("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "id VARCHAR,"
                + "url VARCHAR,"
                + "duration VARCHAR,"
                + "type VARCHAR,"
                + "content VARCHAR,"
                + "failtime VARCHAR" + ");");
		// Runs the same helper that step 22 of onUpgrade uses, so new and upgraded files get
		// identical settings and album tables.
		createSettingAndAlbumTables(db);
	}

	/** 用户设置 (UserSetDao) 及相册 (AlbumDao) 的表, 版本 22 加入 */
	private static void createSettingAndAlbumTables(final SQLiteDatabase db) {
		// UNIQUE on userid limits each user id to one settings row; inserting a second row with
		// the same userid fails.
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_set ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid text UNIQUE," + "data text" + ");");
		db.execSQL("CREATE TABLE IF NOT EXISTS tab_album ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id INTEGER," + "userid text," + "ord INTEGER,"
				+ "thumb text," + "large text," + "description text,"
				+ "praise INTEGER," + "egg INTEGER," + "price text,"
				+ "is_praise text," + "unlock_times text," + "status text" + ");");
	}

	/**
	 * Each "oldVersion < N" block applies the change for version N, and the blocks run in order. A
	 * file at version 5 therefore runs blocks 6 through 22. Later blocks depend on earlier ones:
	 * tab_task_blog is created at 12 and only gains soundPath at 15 and share at 17.
	 */
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) throws SQLException {
		// ALTER TABLE ... ADD with a default gives existing rows 0 instead of NULL. Step 3 below
		// follows the same pattern.
		if(oldVersion < 2) {
			db.execSQL("ALTER TABLE call_right ADD ifFlicked Integer DEFAULT (0)");
		}
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE tab_recent_message ADD state Integer DEFAULT (0)");
		}

		if (oldVersion < 4) {
			db.execSQL("ALTER TABLE tab_user_detial ADD goldcoin text");
		}

		// IF NOT EXISTS lets this step run even if tab_message_count is already there.
		if (oldVersion < 5) {
			db.execSQL("CREATE TABLE IF NOT EXISTS tab_message_count ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "messageid text" + ");");

			db.execSQL("ALTER TABLE tab_user_detial ADD hobby text");
			db.execSQL("ALTER TABLE tab_user_detial ADD job text");
			db.execSQL("ALTER TABLE tab_user_detial ADD gift_num text");
			db.execSQL("ALTER TABLE tab_user_detial ADD tuhao_value text");
			db.execSQL("ALTER TABLE tab_user_detial ADD star_level text");
			db.execSQL("ALTER TABLE tab_user_detial ADD voice_value text");
			db.execSQL("ALTER TABLE tab_user_detial ADD cdr_time text");
			
            db.execSQL("ALTER TABLE tab_user_login ADD gender text");
            db.execSQL("ALTER TABLE tab_user_login ADD avatar text");
		}
		if (oldVersion < 6) {
			db.execSQL("ALTER TABLE tab_user_detial ADD allow_call text");
		}
		
		if (oldVersion < 7) {

			db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_msg_config ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "userid text,"+"islock text,unlockNum text"

					+ ");");
          
		}
		// Same statements as in onCreate, so the no-IF-NOT-EXISTS rule applies here as well.
		if(oldVersion < 8) {
			db.execSQL("CREATE TABLE UserBehavior (_id integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, " +
					"toUserId varchar(255) NOT NULL, inputWay integer DEFAULT 0, draft text)");
			db.execSQL("CREATE UNIQUE INDEX toUserId_index ON UserBehavior (toUserId);");
		}
		if (oldVersion < 9) {
			db.execSQL("CREATE TABLE IF NOT EXISTS tab_user_guard ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "userid text,"
					+ "avatar text,"
					+ "username text,"
					+ "nickname text,"
					+ "friendly text,"
					+ "is_angel text,"
					+ "relation_userid text" + ");"); 
		} 
		if (oldVersion < 10) {
			db.execSQL("ALTER TABLE tab_user_detial ADD tuhao_honor text");
			db.execSQL("ALTER TABLE tab_user_detial ADD charm_honor text");
			db.execSQL("ALTER TABLE tab_user_detial ADD receive_pictrue text");
		}
		// The downloads table and its unique index are created together, so the index always has a
		// table to attach to.
		if (oldVersion < 11) {
			db.execSQL("CREATE TABLE IF NOT EXISTS downloads (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,fileUrl text" +
					" not null,filePath text,downloadId integer default -1);");
			db.execSQL("CREATE UNIQUE INDEX fileUrl_index ON downloads (fileUrl);");
			db.execSQL("ALTER TABLE tab_user_detial ADD vip_level text");
            db.execSQL("ALTER TABLE tab_user_detial ADD avatar_verify text");
		}
		// These tables exist only from this step on. Steps 15 and 17 alter tab_task_blog, so they
		// rely on this block, or on an existing table for files at version 12 to 14.
		if (oldVersion < 12) {
			db.execSQL("CREATE TABLE IF NOT EXISTS tab_task_blog_up ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "taskType text,"
					+ "localPath text,"
					+ "netPath text,"
					+ "upstate INTEGER,"
					+ "isFirstBlog INTEGER,"
					+ "width text,"
					+ "height text,"
					+ "filetype INTEGER,"
					+ "filelengh text,"
					+ "taskUploadCount INTEGER" + ");");
			// soundPath and share are added by the later upgrade steps
			db.execSQL("CREATE TABLE IF NOT EXISTS tab_task_blog ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "publictime text,"
					+ "description text,"
					+ "soundTime text,"
					+ "upstate INTEGER,"
					+ "retrytime INTEGER,"
					+ "picnums INTEGER,"
					+ "netBlogId text,"
					+ "width text,"
					+ "height text,"
					+ "taskBlogId text" + ");");
		}
		if (oldVersion < 13){
		    db.execSQL("ALTER TABLE tab_user_detial ADD msg_style text");
		    db.execSQL("ALTER TABLE tab_user_detial ADD medal_img text");
		}
		
		if (oldVersion < 14){
	         db.execSQL("CREATE TABLE IF NOT EXISTS adinfo("
	                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	                + "id VARCHAR,"
	                + "url VARCHAR,"
	                + "duration VARCHAR,"
	                + "type VARCHAR,"
	                + "content VARCHAR,"
	                + "failtime VARCHAR" + ");");
		}
		
		// A file at version 14 runs only steps 15 through 22, which adds soundPath to the
		// tab_task_blog it already has.
		if (oldVersion < 15){
			db.execSQL("ALTER TABLE tab_task_blog ADD soundPath text");
		}
		if (oldVersion < 16) {
			db.execSQL("ALTER TABLE tab_user_detial ADD height text");
			db.execSQL("ALTER TABLE tab_user_detial ADD weight text");
			db.execSQL("ALTER TABLE tab_user_detial ADD blogs text");
		}
		// The table gains share only here, after soundPath was added in step 15.
		if (oldVersion < 17) {
			db.execSQL("ALTER TABLE tab_task_blog ADD share text");
		}
		if (oldVersion < 18) {
			db.execSQL("ALTER TABLE tab_user_detial ADD xueli text");
			db.execSQL("ALTER TABLE tab_user_detial ADD income text");
			db.execSQL("ALTER TABLE tab_user_detial ADD lovestate text");
			db.execSQL("ALTER TABLE tab_user_detial ADD makecall text");
		}
		if (oldVersion < 19) {
			db.execSQL("ALTER TABLE tab_user_detial ADD car_verify text");
			db.execSQL("ALTER TABLE tab_user_detial ADD car_img text");
			db.execSQL("ALTER TABLE tab_user_detial ADD car_type text");
		}
		if (oldVersion < 20){
			db.execSQL("ALTER TABLE tab_user_detial ADD isfavorited text");
		}
		// A file at version 20 runs steps 21 and 22: it adds sendmessage and then creates the
		// settings and album tables.
		if (oldVersion < 21){
			db.execSQL("ALTER TABLE tab_user_detial ADD sendmessage text");
		}
		// Both CREATE statements use IF NOT EXISTS, so this step does not fail if the tables
		// already exist.
		if (oldVersion < 22) {
			createSettingAndAlbumTables(db);
		}
	}

}
