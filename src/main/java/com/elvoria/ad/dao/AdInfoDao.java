/*
 * Adds no members of its own; the constructor passes the database and context to
 * DatabaseAccessBase, which supplies any behaviour.
 */
package com.elvoria.ad.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvoria.common.database.DatabaseAccessBase;

/**
 * 表 adinfo 的访问
 */
public final class AdInfoDao extends DatabaseAccessBase {

	public AdInfoDao(SQLiteDatabase database, Context context) {
		super(database, context);
	}
}
