/*
 * Names the message table, its columns and the integer codes stored in its type, status and local
 * columns, and builds the CREATE TABLE statement from these names. MsgDBServer uses the same names
 * in every query and the same codes as query arguments, so renaming a constant changes both the
 * schema and the queries.
 */
package com.lanrefen.healson.db.msg;

import android.net.Uri;

public class MsgData {

	public static final String AUTHORITY = "com.talbeza.doctor";
	// 同时作为URI协议名与内容列名
	public static final String CONTENT = "content";
	public static final Uri CONTENT_URI = Uri.parse(CONTENT + "://" + AUTHORITY + "/message");
	
	public static final String TABLE_NAME = "T_Message";
	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String FROM_UID = "fromUID";
	public static final String TO_UID = "toUID";
	public static final String STATUS = "status";
	public static final String READ_DATE = "readDate";
	public static final String OPERATE_DATE = "operateDate";
	public static final String LOCAL = "local";
	
	public static final int TYPE_SYS = 0;
	public static final int TYPE_CHAT = 1;
	public static final int TYPE_RECORD = 2;
	
	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_READ = 1;

	// 本地系统消息
	public static final int SYS_CLOUD = 0;
	public static final int SYS_LOCAL = 1;
	
	/**
	 * A row inserted without type becomes chat, without status becomes unread, and without local
	 * becomes cloud. id is the integer primary key, so it doubles as the SQLite row id.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME + "(" 
			+ ID + " integer primary key, "
			+ TYPE + " integer default " + TYPE_CHAT + ", "
			+ TITLE + " text, "
			+ CONTENT + " text, "
			+ FROM_UID + " integer not null, "
			+ TO_UID + " integer not null, "
			+ STATUS + " integer default " + STATUS_UNREAD + ", "
			+ READ_DATE + " text, "
			+ OPERATE_DATE + " text, "
			+ LOCAL + " integer default " + SYS_CLOUD + ");";

}
