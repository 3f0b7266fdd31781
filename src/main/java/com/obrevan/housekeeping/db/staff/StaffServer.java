/*
 * Stores staff DTOs in the staff table and reads them back, through one DBHelper obtained from a
 * lazily created singleton. Each public method opens the database, does its work, and closes it
 * before returning, so no connection is held between calls. insertSingle maps a DTO onto a
 * ContentValues row and createBean maps a cursor row back onto a DTO. Both must stay in step with
 * the column constants in StaffData.
 */
package com.obrevan.housekeeping.db.staff;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrevan.housekeeping.login.bean.JzProviderStaffDto;
import com.lanrefen.healson.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class StaffServer {
    private DBHelper dbHelper;
    /**
     * Marked volatile so that the double-checked locking in getInstance never hands another thread
     * a reference to a half-built instance.
     */
    private static volatile StaffServer instance;

    private StaffServer(Context context) {
        super();
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * Only the context passed on the very first call builds the DBHelper. The contexts given on
     * later calls are ignored.
     */
    public static StaffServer getInstance(Context context) {
        if (instance == null) {
            synchronized (StaffServer.class) {
                if (instance == null) {
                    instance = new StaffServer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails, for example
     * when a row with the same id already exists.
     */
    public long insert(JzProviderStaffDto bean) {
        SQLiteDatabase db = dbHelper.opendb();
        ContentValues cv = new ContentValues();
        long t = insertSingle(cv, bean, db);
        dbHelper.closedb();
        return t;
    }

    /**
     * One ContentValues is reused for every row, and the return value of each insert is ignored. A
     * row that fails does not stop the loop, and an empty list only opens and closes the database.
     */
    public void insertList(List<JzProviderStaffDto> datas) {
        SQLiteDatabase db = dbHelper.opendb();
        ContentValues cv = new ContentValues();
        for (JzProviderStaffDto bean : datas) {
            insertSingle(cv, bean, db);
        }
        dbHelper.closedb();
    }

    private long insertSingle(ContentValues cv, JzProviderStaffDto bean, SQLiteDatabase db) {
        // Clearing is needed because insertList reuses one ContentValues, so each row must start
        // from an empty set of values.
        cv.clear();
        cv.put(StaffData.id, bean.getId());
        cv.put(StaffData.spId, bean.getSpId());
        cv.put(StaffData.headPhotoURL, bean.getHeadPhotoURL());

        cv.put(StaffData.seqNO, bean.getSeqNO());

        cv.put(StaffData.phoneNum, bean.getPhoneNum());
        cv.put(StaffData.name, bean.getName());
        cv.put(StaffData.sex, bean.getSex());

        // The DTO's postType is stored in the position column, and createBean reads it back from
        // that same column.
        cv.put(StaffData.position, bean.getPostType());
        cv.put(StaffData.birthday, bean.getBirthday());
        cv.put(StaffData.telphone, bean.getTelphone());

        cv.put(StaffData.height, bean.getHeight());
        cv.put(StaffData.weight, bean.getWeight());
        cv.put(StaffData.idCard, bean.getIdCard());
        cv.put(StaffData.address, bean.getAddress());

        cv.put(StaffData.nation, bean.getNation());
        cv.put(StaffData.literacy, bean.getLiteracy());
        cv.put(StaffData.maritalStatus, bean.getMaritalStatus());

        return db.insert(StaffData.TABLE_NAME, null, cv);
    }

    /**
     * Columns are looked up by name, so the column order that select * returns does not matter.
     * spId and sex are declared as text but are read with getInt, which relies on SQLite turning
     * numeric text into a number.
     */
    private JzProviderStaffDto createBean(Cursor cursor) {
        JzProviderStaffDto item = new JzProviderStaffDto();

        item.setId(cursor.getInt(cursor.getColumnIndex(StaffData.id)));
        item.setSpId(cursor.getInt(cursor.getColumnIndex(StaffData.spId)));
        item.setHeadPhotoURL(cursor.getString(cursor.getColumnIndex(StaffData.headPhotoURL)));

        item.setSeqNO(cursor.getString(cursor.getColumnIndex(StaffData.seqNO)));

        item.setPhoneNum(cursor.getString(cursor.getColumnIndex(StaffData.phoneNum)));
        item.setName(cursor.getString(cursor.getColumnIndex(StaffData.name)));
        item.setSex(cursor.getInt(cursor.getColumnIndex(StaffData.sex)));

        item.setPostType(cursor.getString(cursor.getColumnIndex(StaffData.position)));
        item.setBirthday(cursor.getString(cursor.getColumnIndex(StaffData.birthday)));
        item.setTelphone(cursor.getString(cursor.getColumnIndex(StaffData.telphone)));

        item.setHeight(cursor.getString(cursor.getColumnIndex(StaffData.height)));
        item.setWeight(cursor.getString(cursor.getColumnIndex(StaffData.weight)));
        item.setIdCard(cursor.getString(cursor.getColumnIndex(StaffData.idCard)));

        item.setLiteracy(cursor.getString(cursor.getColumnIndex(StaffData.literacy)));
        item.setMaritalStatus(cursor.getString(cursor.getColumnIndex(StaffData.maritalStatus)));

        item.setNation(cursor.getString(cursor.getColumnIndex(StaffData.nation)));
        item.setAddress(cursor.getString(cursor.getColumnIndex(StaffData.address)));
        item.setWeight(cursor.getString(cursor.getColumnIndex(StaffData.weight)));
        return item;
    }

    /**
     * The id is bound as a string parameter, and the query returns at most one row. The loop takes
     * the first row and breaks; if no row matches, the method returns null.
     */
    public JzProviderStaffDto get(Integer userId) {
        String sql = "select * from " + StaffData.TABLE_NAME + " where " + StaffData.id + "=? order by " + StaffData.id + " desc limit 1";
        SQLiteDatabase db = dbHelper.opendb();
        Cursor cursor = db.rawQuery(sql, new String[]{userId + ""});
        JzProviderStaffDto item = null;
        while (cursor.moveToNext()) {
            item = createBean(cursor);
            break;
        }
        cursor.close();
        dbHelper.closedb();
        return item;
    }

    /**
     * Returns an empty list, not null, when the table has no rows.
     */
    public List<JzProviderStaffDto> getAll() {
        List<JzProviderStaffDto> list = new ArrayList<>();
        String sql = "select * from " + StaffData.TABLE_NAME;
        SQLiteDatabase db = dbHelper.opendb();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            list.add(createBean(cursor));
        }
        cursor.close();
        dbHelper.closedb();
        return list;
    }

    /**
     * A null where clause deletes every row, but the table itself stays.
     */
    public void clear() {
        SQLiteDatabase db = dbHelper.opendb();
        db.delete(StaffData.TABLE_NAME, null, null);
        dbHelper.closedb();
    }
}
