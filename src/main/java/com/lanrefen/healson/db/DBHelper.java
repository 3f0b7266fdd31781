/*
 * Keeps one process-wide SQLiteOpenHelper for the "htothousekeeping" database and hands out a
 * shared connection. getInstance creates the helper lazily. opendb and closedb keep a count of
 * open users, so nested or overlapping pairs reuse one SQLiteDatabase. onCreate builds the four
 * tables on the first open of a new file.
 */
package com.lanrefen.healson.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrefen.healson.db.housekeepinguser.UserData;

import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "htothousekeeping";
	public static final int DB_VERSION = 1;

	/**
	 * Volatile so that the double-checked locking in getInstance never publishes a half-built
	 * helper.
	 */
	private static volatile DBHelper mDbHelper;

	private SQLiteDatabase db;
	private AtomicInteger count = new AtomicInteger();

	public static DBHelper getInstance(Context context) {
		if (mDbHelper == null) {
			synchronized (DBHelper.class) {
				if (mDbHelper == null) {
					mDbHelper = new DBHelper(context);
				}
			}
		}
		return mDbHelper;
	}

	// Reference counted: the database is opened by the first caller and closed by the last closedb()
	public synchronized SQLiteDatabase opendb() {
		// Only the caller that lifts the count from 0 to 1 opens the database; a second caller,
		// taking the count to 2, gets the same db.
		if (count.incrementAndGet() == 1) {
			try {
				db = getWritableDatabase();
			} catch (Exception e) {
				db = getReadableDatabase();
			}
		}
		return db;
	}

	public synchronized void closedb() {
		// Every opendb must be matched by one closedb, or the count stays above 0 and the
		// connection is never closed.
		if (count.decrementAndGet() == 0) {
			db.close();
		}
	}

	protected DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table T_Message(id integer primary key, type integer default 1, title text, content text, fromUID integer not null, toUID integer not null, status integer default 0, readDate text, operateDate text, local integer default 0);");
		database.execSQL("CREATE TABLE T_urlcache(_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, params TEXT, overdue LONG, startTime LONG, cacheTime LONG, endTime LONG, startId INTEGER, endId INTEGER, type INTEGER, json TEXT)");
		database.execSQL("CREATE TABLE T_dictionary(id integer primary key, urlId integer, codeTitle TEXT, codeTitleDesc TEXT, codeNo TEXT, codeName TEXT, seqNo integer)");
		database.execSQL(UserData.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}
}
