/*
 * Hands out one open SQLiteDatabase per login user name, built through UserDatabaseHelper. The
 * manager is a lazily created singleton tied to ApplicationBase.instance, and getDatabase caches
 * each opened database so later calls reuse the same handle.
 */
package com.elvoria.common.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.control.util.StringUtil;
import com.telrivio.ApplicationBase;

import java.util.HashMap;
import java.util.Map;

public final class UserDatabaseManager {
	private Context context = null;

	private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
	private static UserDatabaseManager instance = null;

	private UserDatabaseManager(final Context context) {
		super();
		this.context = context;
	}

	/**
	 * Created on the first call, using the context held in ApplicationBase.instance.
	 */
	public static UserDatabaseManager getInstance() {
		if (instance == null) {
			instance = new UserDatabaseManager(
					ApplicationBase.instance);
		}
		return instance;
	}

	public final synchronized SQLiteDatabase getDatabase(
			final String loginUsername) {

		// A name that StringUtil.isEmpty rejects is never opened or stored, so the method returns
		// null for it.
		if (databases.get(loginUsername) == null
				&& !StringUtil.isEmpty(loginUsername)) {
			// Opening the database here is what makes the helper run onCreate or onUpgrade for
			// that user's file.
			SQLiteDatabase db = UserDatabaseHelper.getInstance(
					context, loginUsername).getReadableDatabase();
			databases.put(loginUsername, db);
		}

		return databases.get(loginUsername);

	}

}
