/*
 * Stores and looks up code dictionary entries in T_dictionary, where each entry pairs a codeNo
 * with a codeName under a codeTitle and belongs to a urlId. Every lookup goes through query, which
 * opens the shared connection, maps each row to Dictionary and then closes it. Deletes go through
 * delete in the same way.
 */
package com.lanrefen.healson.db.dict;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;
import com.lanrefen.healson.db.msg.MsgDBServer;
import com.lanrefen.healson.db.utils.DBBeanUtils;

import java.util.ArrayList;
import java.util.List;

public class DictServer {

    private DBHelper dbHelper;

    private static volatile DictServer instance;

    private DictServer(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    public static DictServer getInstance(Context context) {
        if (instance == null) {
            synchronized (MsgDBServer.class) {
                if (instance == null) {
                    instance = new DictServer(context);
                }
            }
        }
        return instance;
    }

    /**
     * One open covers the whole list; an empty list opens and closes without inserting. The same
     * ContentValues is refilled for each entry.
     */
    public void insert(List<Dictionary> list) {
        SQLiteDatabase db = dbHelper.opendb();
        ContentValues values = new ContentValues();
        for (Dictionary vo : list) {
            DBBeanUtils.createValues(values, vo);
            db.insert("T_dictionary", null, values);
        }
        dbHelper.closedb();
    }

    public List<Dictionary> queryByTitle(String codeTitle) {
        String sql = "select * from T_dictionary WHERE codeTitle=?";
        String[] selectionArgs = new String[]{codeTitle};
        return this.query(sql, selectionArgs);
    }

    public List<Dictionary> queryByTitleByDesc(String codeTitle) {
        // Same as queryByTitle but with the newest id first; queryByTitle leaves the order to
        // SQLite.
        String sql = "select * from T_dictionary WHERE codeTitle=? order by id desc";
        String[] selectionArgs = new String[]{codeTitle};
        return this.query(sql, selectionArgs);
    }

    public String queryCodeName(String codeTitle, String codeNo) {
        // A null for either key returns null without touching the database.
        if (codeTitle == null || codeNo == null) {
            return null;
        }
        String sql = "select * from T_dictionary WHERE codeTitle=? and codeNo=?";
        String[] selectionArgs = new String[]{codeTitle, codeNo};
        List<Dictionary> l = this.query(sql, selectionArgs);
        if (l != null && !l.isEmpty()) {
            // When several rows match, the first one returned by SQLite wins; no match gives null.
            return l.get(0).getCodeName();
        }
        return null;
    }

    public List<Dictionary> query(String sql, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.opendb();
        List<Dictionary> list = new ArrayList<Dictionary>();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            list.add(DBBeanUtils.createBean(cursor, Dictionary.class));
        }
        cursor.close();
        dbHelper.closedb();
        return list;
    }

    /**
     * The int is sent as text, so 12 becomes "12". Every entry stored with that urlId is removed.
     */
    public void deleteByUrl(int urlId) {
        String whereClause = "urlId=?";
        String[] whereArgs = new String[]{urlId + ""};
        delete(whereClause, whereArgs);
    }

    /**
     * Both arguments go straight to SQLiteDatabase.delete, so a null whereClause removes all rows.
     */
    public void delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.opendb();
        db.delete("T_dictionary", whereClause, whereArgs);
        dbHelper.closedb();
    }

}
