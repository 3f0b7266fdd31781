/*
 * Keeps a local SQLite database named by DBNAME with cart, produce price, classification and
 * service detail tables, and exposes their column names as constants for queries elsewhere. Tables
 * are not built in onCreate. Instead, the constructor runs initTable, which asks sqlite_master
 * whether each table exists and creates only the missing ones. Every check and every create opens
 * a database connection and closes it again. getInstance hands out one shared instance per process
 * once it has been built.
 */
package com.talbeza.mobilepos.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrevan.housekeeping.app.HousekeepingApplication;

public class HomeDBAdapter extends SQLiteOpenHelper
{


	private static final byte[] _writeLock = new byte[0];
	
	/**
	 * Matches the autoincrement primary key column that all four CREATE TABLE statements below
	 * declare.
	 */
	public static final String _ID = "_ID";
	
	/**
	 * The CREATE TABLE SQL spells column names out literally rather than through these constants,
	 * so each value here must stay equal to the name written in the create method.
	 */
	public static final String SHOP_CAR_TABLE = "SHOP_CAR_TABLE";
	public static final String SHOP_CAR_id = "SHOP_CAR_id";
	public static final String SHOP_CAR_orgid = "SHOP_CAR_orgid";
	public static final String SHOP_CAR_itemtype = "SHOP_CAR_itemtype";
	public static final String SHOP_CAR_itemName = "SHOP_CAR_itemName";
	public static final String SHOP_CAR_islimit = "SHOP_CAR_islimit";
	public static final String SHOP_CAR_content = "SHOP_CAR_content";
	public static final String SHOP_CAR_price = "SHOP_CAR_price";
	public static final String SHOP_CAR_memberprice = "SHOP_CAR_memberprice";
	public static final String SHOP_CAR_memberlevelid = "SHOP_CAR_memberlevelid";
	public static final String SHOP_CAR_memberlevelname = "SHOP_CAR_memberlevelname";
	public static final String SHOP_CAR_unit = "SHOP_CAR_unit";
	public static final String SHOP_CAR_status = "SHOP_CAR_status";
	public static final String SHOP_CAR_countIncart = "SHOP_CAR_countIncart";
	public static final String SHOP_CAR_select = "SHOP_CAR_select";
	public static final String SHOP_CAR_remark = "SHOP_CAR_remark";

	
	public static final String PRODUCE_PRICE_TABLE = "PRODUCE_PRICE_TABLE";
	public static final String PRODUCE_ID = "PRODUCE_ID";
	public static final String PRODUCE_NAME = "PRODUCE_NAME";
	public static final String PRODUCE_LEVEL = "PRODUCE_LEVEL";
	public static final String PRODUCE_PRICE = "PRODUCE_PRICE";

	public static final String MEMBERPRICES_TABLE = "MEMBERPRICES_TABLE";
	public static final String MEMBERPRICES_levelId = "MEMBERPRICES_LEVELID";
	public static final String MEMBERPRICES_Price = "MEMBERPRICES_PRICE";
	public static final String MEMBERPRICES_remark = "MEMBERPRICES_REMARK";

	public static final String SERVICE_CHICK_ID = "SERVICE_CHICK_ID";
	public static final String SERVICE_CHICKNUM = "SERVICE_CHICKNUM";
	public static final String SERVICE_PRICES = "SERVICE_PRICES";


	//添加分类表
	public static final String CLASSIFYDBNAME_TABLE = "CLASSIFY_TABLE";
	/**
	 * The constant name says CODENO, but its value is the CLASSIFYDBNAME_codeNo column created in
	 * createClassifyTable.
	 */
	public static final String CLASSIFY_CODENO = "CLASSIFYDBNAME_codeNo";
	public static final String CLASSIFY_codeName = "CLASSIFYDBNAME_codeName";
	
	
	//添加项目内容表
	public static final String SERVICEDETAILS_TABLE = "SERVICEDETAILS_TABLE";
	public static final String SERVICEDETAILS_content = "SERVICEDETAILS_CONTENT";
	public static final String SERVICEDETAILS_itemtype = "SERVICEDETAILS_ITEMTYPE";
	public static final String SERVICEDETAILS_itemName = "SERVICEDETAILS_ITEMNAME";
	public static final String SERVICEDETAILS_isLimit = "SERVICEDETAILS_ISLIMIT";
	/**
	 * The value names the MEMBERPRICE column, which is the price column declared in
	 * createServiceDetailsTable.
	 */
	public static final String SERVICEDETAILS_price = "SERVICEDETAILS_MEMBERPRICE";
	public static final String SERVICEDETAILS_unit = "SERVICEDETAILS_unit";
	public static final String SERVICEDETAILS_status = "SERVICEDETAILS_STATUS";
	public static final String SERVICEDETAILS_id = "SERVICEDETAILS_ID";
	public static final String SERVICEDETAILS_remark = "SERVICEDETAILS_remark";
	public static final String SERVICEDETAILS_memberLevelId = "SERVICEDETAILS_MEMBERLEVELID";
	public static final String SERVICEDETAILS_count = "SERVICEDETAILS_SOUNT";

	
	

	
	public static final String DBNAME= "SHOP_CAR";
	/**
	 * Passed to SQLiteOpenHelper as the schema version; since onUpgrade has no body, raising it
	 * records the new version without changing any table.
	 */
	public static final int VER = 1;
	/**
	 * Static, and reassigned by every constructor call from
	 * HousekeepingApplication.getApplication() rather than from the constructor argument.
	 */
	static HousekeepingApplication ia;


	
	

	private static HomeDBAdapter mInstance;

	/**
	 * synchronized so two threads arriving together cannot both see null and build two helpers;
	 * the argument is used only on the first call and ignored afterwards.
	 */
	public static synchronized HomeDBAdapter getInstance(
			HousekeepingApplication paramApplication) {
		if (mInstance == null) {
			mInstance = new HomeDBAdapter(paramApplication);
		}
		return mInstance;
	}
	
	public HomeDBAdapter(HousekeepingApplication paramApplication) {
		super(paramApplication, DBNAME, null, VER);
		ia = HousekeepingApplication.getApplication();
		// The first getInstance call therefore does database I/O: it opens the file, queries
		// sqlite_master up to four times and creates any missing tables.
		initTable();
	}
	
	
	
	/**
	 * Each check-then-create pair stands alone, so a file holding some tables gets only the
	 * missing ones. Existence is tested by name only, so a table whose column list changed in code
	 * is not rebuilt.
	 */
	public void initTable() {
		if(!tableIsExist(SHOP_CAR_TABLE))
		{
			createShopCarTable();
		}
		if(!tableIsExist(PRODUCE_PRICE_TABLE))
		{
			createProducePriceTable();
		}
		if(!tableIsExist(CLASSIFYDBNAME_TABLE))
		{
			createClassifyTable();
		}
		if(!tableIsExist(SERVICEDETAILS_TABLE))
		{
			createServiceDetailsTable();
		}
	}
	
	private void createClassifyTable() {
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		localSQLiteDatabase.execSQL("CREATE TABLE " + CLASSIFYDBNAME_TABLE + " ( _ID integer primary key autoincrement " 
				+ ",CLASSIFYDBNAME_codeNo text " 
				+ ",CLASSIFYDBNAME_codeName text " + ") ");
		// The helper reopens a connection on the next getWritableDatabase or getReadableDatabase
		// call, so the following table check still works after this close.
		localSQLiteDatabase.close();
		
		
	}
	


	private void createServiceDetailsTable()
	{
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		localSQLiteDatabase.execSQL("CREATE TABLE " + SERVICEDETAILS_TABLE + " ( _ID integer primary key autoincrement " 
				+ ",SERVICEDETAILS_CONTENT text " 
				+ ",SERVICEDETAILS_ITEMTYPE text " 
				+ ",SERVICEDETAILS_ITEMNAME text " 
				+ ",SERVICEDETAILS_MEMBERPRICE text " 
				+ ",SERVICEDETAILS_ISLIMIT text " 
				+ ",SERVICEDETAILS_STATUS text " 
				+ ",SERVICEDETAILS_ID text " 
				+ ",SERVICEDETAILS_unit text " 
				+ ",SERVICEDETAILS_remark text " + ") ");
		localSQLiteDatabase.close();
	}
	
	private void createShopCarTable() {
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		localSQLiteDatabase.execSQL("CREATE TABLE " + SHOP_CAR_TABLE + " ( _ID integer primary key autoincrement " 
				+ ",SHOP_CAR_id text " 
				+ ",SHOP_CAR_orgid text " 
				+ ",SHOP_CAR_itemtype text " 
				+ ",SHOP_CAR_itemName text " 
				+ ",SHOP_CAR_islimit text " 
				+ ",SHOP_CAR_content text " 
				+ ",SHOP_CAR_price text " 
				+ ",SHOP_CAR_unit text " 
				+ ",SHOP_CAR_status text " 
				+ ",SHOP_CAR_countIncart text " 
				+ ",SHOP_CAR_select text " + ") ");
		localSQLiteDatabase.close();
	}
	
	private void createProducePriceTable() {
		SQLiteDatabase localSQLiteDatabase = getWritableDatabase();
		localSQLiteDatabase.execSQL("CREATE TABLE " + PRODUCE_PRICE_TABLE + " ( _ID integer primary key autoincrement " 
				+ ",PRODUCE_ID text " 
				+ ",PRODUCE_NAME text " 
				+ ",PRODUCE_LEVEL text " 
				+ ",PRODUCE_PRICE text " + ") ");
		localSQLiteDatabase.close();
	}

	/**
	 * Returns true only when sqlite_master lists a table with the trimmed name. A null name
	 * returns false without opening the database, and any exception is printed and also reported
	 * as false, which leads initTable to attempt the create.
	 */
	public boolean tableIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			// count(*) always yields a single row: with SHOP_CAR_TABLE present c is 1 and the
			// method returns true, absent it is 0 and returns false.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
	

	/**
	 * When the file is new, the helper calls this during the first open, which happens inside
	 * initTable's first tableIsExist; the tables come from initTable, not from here.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
		
	}

	/**
	 * The empty body replaces the helper's default, which throws when the stored version is higher
	 * than VER, so such a file opens without error.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}


}
