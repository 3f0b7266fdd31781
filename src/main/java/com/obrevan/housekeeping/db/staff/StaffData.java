/*
 * Defines the table name and column names for a local SQLite table of staff records, and builds
 * the CREATE TABLE statement from the same constants. Because schema and queries share these
 * strings, StaffServer's inserts and reads stay in step with the table. Column id is the integer
 * primary key, and every other column is declared text.
 */
package com.obrevan.housekeeping.db.staff;

public class StaffData {
    public static final String TABLE_NAME = "T_staff_info";

    public static final String id = "id";//标识
    public static final String spId = "spId";
    public static final String headPhotoURL = "headPhotoURL";

    public static final String seqNO = "seqNO";//账号

    public static final String phoneNum = "phoneNum";//手机号
    //员工信息
    public static final String name = "name";//名字
    public static final String sex = "sex";//性别
    public static final String position = "position";//职位
    public static final String birthday = "birthday";//出生年月
    public static final String telphone = "telphone";//联系电话
    public static final String height = "height";//身高
    public static final String weight = "weight";//体重
    public static final String idCard = "idCard";//身份证号
    public static final String address = "address";//籍贯
    public static final String nation = "nation";//民族
    public static final String literacy = "literacy";//文化程度
    public static final String maritalStatus = "maritalStatus";//婚姻状态

    /**
     * Because id is declared "integer primary key", SQLite uses it as the row id. Inserting a
     * second row with an id already present fails instead of adding a duplicate.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + id + " integer primary key, " +
            spId + " text, " + headPhotoURL + " text, " +
            seqNO + " text, " + phoneNum + " text, " + name + " text, " + sex + " text, " + position + " text, " + birthday + " text, " + telphone + " text, " +
            height + " text, " + weight + " text, " + idCard + " text, " + address + " text, " + nation + " text, " + literacy + " text, " + maritalStatus + " text" +
            ")";
}
