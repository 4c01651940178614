/*
 * Creates the users and magazine tables from DBController's SQL strings, and on a version change
 * drops and recreates both.
 */
package com.brararo.handlmag;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the users and magazine tables that DBController works on.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBController.TABLE_USER);
		db.execSQL(DBController.TABLE_MAGAZINE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored user and magazine row is lost on an upgrade.
		db.execSQL("DROP TABLE IF EXISTS users");
		db.execSQL("DROP TABLE IF EXISTS magazine");
		onCreate(db);
	}
}
