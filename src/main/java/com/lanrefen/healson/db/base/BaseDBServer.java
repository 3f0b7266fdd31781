/*
 * Reads and writes rows of T_urlcache keyed by url and params, and decides whether a cached
 * response is stale. Each method borrows the shared connection with opendb and returns it with
 * closedb, so calls can nest under DBHelper's open count.
 */
package com.lanrefen.healson.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;
import com.lanrefen.healson.db.cache.UrlCache;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.utils.DBBeanUtils;

public class BaseDBServer {

    private DBHelper dbHelper;

    private static volatile BaseDBServer instance;

    private BaseDBServer(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    public static BaseDBServer getInstance(Context context) {
        if (instance == null) {
            // Locks on the MsgDBServer class object, the same lock the other server singletons use
            // while they are created.
            synchronized (MsgDBServer.class) {
                if (instance == null) {
                    instance = new BaseDBServer(context);
                }
            }
        }
        return instance;
    }

    public UrlCache queryUrl(String url, String params) {
        SQLiteDatabase db = dbHelper.opendb();
        // Ordered by _id descending so the newest matching row is the one mapped; older rows are
        // ignored.
        Cursor cursor = db.query("T_urlcache", null, "url=? AND params=?", new String[]{url, params}, null, null,
                "_id DESC");
        UrlCache vo = null;
        if (cursor.moveToNext()) {
            vo = DBBeanUtils.createBean(cursor, UrlCache.class);
        }
        cursor.close();
        dbHelper.closedb();
        return vo;
    }

    public boolean isOverdue(String url, String params) {
        UrlCache cache = queryUrl(url, params);
        boolean result = false;
        if (cache == null) {
            result = true;
        } else {
            long now = System.currentTimeMillis();
            // Stale when no row exists or when the gap between overdue and now exceeds cacheTime.
            // For example, overdue 1000, now 5000 and cacheTime 3000 give 4000 > 3000, so the
            // entry is stale.
            result = Math.abs(cache.getOverdue() - now) > cache.getCacheTime();
        }
        return result;
    }

    public void updateNew(UrlCache cache) {
        SQLiteDatabase db = dbHelper.opendb();
        ContentValues values = new ContentValues();
        values.put("overdue", cache.getOverdue());
        values.put("json", cache.getJson());
        values.put("cacheTime", cache.getCacheTime());
        // Matches on _id, so the cache object must come from a query; only overdue, json and
        // cacheTime change.
        db.update("T_urlcache", values, "_id=?", new String[]{cache.get_id() + ""});
        dbHelper.closedb();
    }

    public void insert(UrlCache vo) {
        SQLiteDatabase db = dbHelper.opendb();
        ContentValues values = new ContentValues();
        DBBeanUtils.createValues(values, vo);
        // _id is dropped so that SQLite assigns the autoincrement key.
        values.remove("_id");
        db.insert("T_urlcache", null, values);
        dbHelper.closedb();
    }

}
