/*
 * Keeps cached user records in T_usercache and tracks which one is the current user through the
 * type column. Public methods open and close the shared connection themselves. queryInside runs on
 * a connection the caller already holds, so several steps can share one open or one transaction.
 * insertNowUser, deleteDuplication and clearNowUser each first reset every TYPE_NOW row to
 * TYPE_USER; only insertNowUser then sets a new one.
 */
package com.lanrefen.healson.db.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;
import com.lanrefen.healson.db.housekeepinguser.UserData;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.utils.DBBeanUtils;

import java.util.ArrayList;
import java.util.List;

public class UserServer {

    /**
     * A ready sql argument for query that selects every cached user.
     */
    public static final String QUERY_ALL = "select * from " + UserData.TABLE_NAME;

    private DBHelper dbHelper;

    private static volatile UserServer instance;

    private UserServer(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    public static UserServer getInstance(Context context) {
        if (instance == null) {
            synchronized (MsgDBServer.class) {
                if (instance == null) {
                    instance = new UserServer(context);
                }
            }
        }
        return instance;
    }

    public void insert(UserCache vo) {
        SQLiteDatabase db = dbHelper.opendb();
        insertInside(vo, new ContentValues(), db);
        dbHelper.closedb();
    }

    /**
     * Does not clear values, so callers pass a fresh ContentValues, as insert does.
     */
    private long insertInside(UserCache vo, ContentValues values, SQLiteDatabase db) {
        DBBeanUtils.createValues(values, vo);
        return db.insert(UserData.TABLE_NAME, null, values);
    }

    public List<UserCache> query(String sql, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.opendb();
        List<UserCache> list = new ArrayList<UserCache>();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            UserCache vo = DBBeanUtils.createBean(cursor, UserCache.class);
            // Rows that DBBeanUtils.createBean maps to null are skipped rather than added.
            if (vo != null) {
                list.add(vo);
            }
        }
        cursor.close();
        dbHelper.closedb();
        return list;
    }

    /**
     * Uses the caller's connection and never calls opendb or closedb, so it adds nothing to the
     * open count and joins any transaction in progress.
     */
    private List<UserCache> queryInside(SQLiteDatabase db, String sql, String[] selectionArgs) {
        List<UserCache> list = new ArrayList<UserCache>();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            UserCache vo = DBBeanUtils.createBean(cursor, UserCache.class);
            if (vo != null) {
                list.add(vo);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * 先把当前用户还原为普通用户，再删除指定id的用户信息
     *
     * @param id
     */
    public void deleteDuplication(int id) {
        SQLiteDatabase db = dbHelper.opendb();
        // Demotion, check and delete run in one transaction. On any exception
        // setTransactionSuccessful is skipped, the exception is only printed, and endTransaction
        // rolls all three steps back.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();

            values.put(UserData.TYPE, UserData.TYPE_USER);
            db.update(UserData.TABLE_NAME, values, UserData.TYPE + "=?", new String[]{UserData.TYPE_NOW + ""});

            String sql = "select * from " + UserData.TABLE_NAME + " where " + UserData.ID + "=? and (" + UserData.TYPE + "=? or " + UserData.TYPE + "=?) and " + UserData.CACHE_URL_ID + "=0";
            String[] selectionArgs = new String[]{id + "", UserData.TYPE_USER + "", UserData.TYPE_NOW + ""};
            List<UserCache> list = queryInside(db, sql, selectionArgs);
            if (!list.isEmpty()) {
                // The check requires cacheUrlId 0, but the delete matches on id alone, so every
                // row with this id is removed, whatever its cacheUrlId.
                db.delete(UserData.TABLE_NAME, UserData.ID + "=?", new String[]{id + ""});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Released after endTransaction, so the transaction finishes while the connection is still
        // open.
        dbHelper.closedb();
    }

    /**
     * Resets the old current user, then writes vo as TYPE_NOW. If a row with id 7 and cacheUrlId 0
     * exists it is updated, otherwise a new row is inserted. These steps run without a
     * transaction.
     */
    public void insertNowUser(UserCache vo) {
        SQLiteDatabase db = dbHelper.opendb();

        ContentValues values = new ContentValues();
        values.put(UserData.TYPE, UserData.TYPE_USER);
        db.update(UserData.TABLE_NAME, values, UserData.TYPE + "=?", new String[]{UserData.TYPE_NOW + ""});

        // Cleared so the reused values hold only vo's fields and the new type.
        values.clear();

        String sql = "select * from " + UserData.TABLE_NAME + " where " + UserData.ID + "=? and " + UserData.CACHE_URL_ID + "=0";
        List<UserCache> list = queryInside(db, sql, new String[]{vo.getId() + ""});

        DBBeanUtils.createValues(values, vo);
        values.put(UserData.TYPE, UserData.TYPE_NOW);
        if (list == null || list.isEmpty()) {
            db.insert(UserData.TABLE_NAME, null, values);
        } else {
            db.update(UserData.TABLE_NAME, values, UserData.ID + "=? and " + UserData.CACHE_URL_ID + "=0", new String[]{vo.getId() + ""});
        }
        dbHelper.closedb();
    }

    public void update(int id, ContentValues values) {
        SQLiteDatabase db = dbHelper.opendb();
        // Only rows of type TYPE_USER or TYPE_NOW with this id change; rows with any other type
        // value keep their data.
        db.update(UserData.TABLE_NAME, values, UserData.ID + "=? and (" + UserData.TYPE + "=? or " + UserData.TYPE + "=?)", new String[]{id + "", UserData.TYPE_USER + "", UserData.TYPE_NOW + ""});
        dbHelper.closedb();
    }

    /**
     * 取消显示当前用户
     */
    public void clearNowUser() {
        SQLiteDatabase db = dbHelper.opendb();
        ContentValues values = new ContentValues();
        values.put(UserData.TYPE, UserData.TYPE_USER);
        db.update(UserData.TABLE_NAME, values, UserData.TYPE + "=?", new String[]{UserData.TYPE_NOW + ""});
        dbHelper.closedb();
    }

    /**
     * 查询当前用户
     */
    public UserCache queryNowUser() {
        String sql = "select * from " + UserData.TABLE_NAME + " where " + UserData.TYPE + "=?";
        String[] selectionArgs = new String[]{UserData.TYPE_NOW + ""};
        // The connection from opendb is handed straight to queryInside and released right after,
        // before the list is read.
        List<UserCache> list = queryInside(dbHelper.opendb(), sql, selectionArgs);
        dbHelper.closedb();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 查询用户登录信息
     */
    public UserCache loginCache(String userName, String pw) {
        // Matches username and password exactly as stored; with several matches, the first
        // returned by SQLite is used.
        String sql = "select * from " + UserData.TABLE_NAME + " where " + UserData.USER_NAME + "=? and " + UserData.PASSWORD + "=?";
        String[] selectionArgs = new String[]{userName, pw};
        List<UserCache> list = queryInside(dbHelper.opendb(), sql, selectionArgs);
        dbHelper.closedb();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }
}
