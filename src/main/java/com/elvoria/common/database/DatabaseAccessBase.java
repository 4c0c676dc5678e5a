package com.elvoria.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps an SQLiteDatabase with synchronized insert, delete, update, query and raw SQL helpers that
 * subclasses share. Each call locks on this object, so calls through different instances over the
 * same database are not serialized against each other.
 */
public class DatabaseAccessBase {

	protected SQLiteDatabase database;
	protected Context context;

	public DatabaseAccessBase(SQLiteDatabase database, Context context) {
		this.database = database;
		this.context = context;
	}
	
	/**
	 * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
	 */
	public final synchronized Long insertRow(String table, ContentValues cv) {
		return database.insert(table, null, cv);
	}

	public final synchronized int deleteRows(String table, String where,
			String[] selectionArgs) {
		return database.delete(table, where, selectionArgs);
	}

	public final synchronized int updateRows(String table, ContentValues cv,
			String where, String[] selectionArgs) {
		return database.update(table, cv, where, selectionArgs);
	}

	public final synchronized Cursor queryRows(String table,
			String[] columns, String where, String[] selectionArgs,
			String orderBy) {
		// No grouping, having clause or limit is applied.
		return database.query(table, columns, where, selectionArgs, null, null,
				orderBy, null);
	}

	public final synchronized Cursor rawQuery(String sql, String[] args) {
		return database.rawQuery(sql, args);
	}

	public final synchronized void execSql(String sql) {
		database.execSQL(sql);
	}
}
