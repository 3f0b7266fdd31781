/*
 * Inserts cache rows into T_urlcache, runs caller-written SQL that maps each row to a UrlCache,
 * and forces entries stale. Each public method opens and closes the shared DBHelper connection
 * once around its work.
 */
package com.lanrefen.healson.db.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.utils.DBBeanUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlCacheServer {

    private DBHelper dbHelper;

    private static volatile UrlCacheServer instance;

    private UrlCacheServer(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    public static UrlCacheServer getInstance(Context context) {
        if (instance == null) {
            synchronized (MsgDBServer.class) {
                if (instance == null) {
                    instance = new UrlCacheServer(context);
                }
            }
        }
        return instance;
    }


    public void insert(UrlCache vo) {
        SQLiteDatabase db = dbHelper.opendb();
        insertInside(vo, new ContentValues(), db);
        dbHelper.closedb();
    }

    /**
     * Clears values first so a reused ContentValues carries nothing over. Unlike
     * BaseDBServer.insert, no _id key is removed. Returns the new row id, or -1 from
     * SQLiteDatabase.insert.
     */
    private long insertInside(UrlCache vo, ContentValues values, SQLiteDatabase db) {
        values.clear();
        DBBeanUtils.createValues(values, vo);
        return db.insert("T_urlcache", null, values);
    }

    public List<UrlCache> query(String sql, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.opendb();
        List<UrlCache> result = new ArrayList<UrlCache>();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            result.add(createUrlCacheInside(cursor));
        }
        cursor.close();
        dbHelper.closedb();
        return result;
    }

    private UrlCache createUrlCacheInside(Cursor cursor) {
        return DBBeanUtils.createBean(cursor, UrlCache.class);
    }

    /**
     * Sets overdue to 0 on every row with this url and params, so BaseDBServer.isOverdue then
     * compares now itself to cacheTime. For example, now 5000 and cacheTime 3000 give 5000 > 3000,
     * so the entry reports stale.
     */
    public void markOverdue(String url, String params) {
        String sql = "select * from T_urlcache where url=? and params=? order by _id desc";
        String[] selection = new String[]{url, params};
        SQLiteDatabase db = dbHelper.opendb();
        List<UrlCache> list = new ArrayList<UrlCache>();
        Cursor cursor = db.rawQuery(sql, selection);
        while (cursor.moveToNext()) {
            list.add(createUrlCacheInside(cursor));
        }
        // The cursor is read fully and closed before updating, so the updates run after the result
        // set is closed.
        cursor.close();
        for (UrlCache vo : list) {
            ContentValues values = new ContentValues();
            values.put("overdue", 0);
            db.update("T_urlcache", values, "_id=?", new String[]{vo.get_id() + ""});
        }
        dbHelper.closedb();
    }
}
