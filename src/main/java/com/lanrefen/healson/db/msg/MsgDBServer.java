/*
 * Stores, queries and updates messages in the SQLite table described by MsgData, and notifies
 * registered MsgObserver instances after a cloud sync. One process-wide instance wraps the shared
 * DBHelper. Each public method that does not take a database argument opens the database through
 * the helper, runs its statements, and calls closedb before returning. The private helpers and the
 * Part methods instead take an already opened SQLiteDatabase and leave closing to their caller.
 * Rows become Msg objects through createMsgBean. addMsgOnCloudTwo combines insertion, a bulk
 * read-status update and an unread query on one open handle, then passes the unread list to every
 * observer.
 */
package com.lanrefen.healson.db.msg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.Observable;
import android.database.sqlite.SQLiteDatabase;

import com.lanrefen.healson.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息数据库服务
 * 
 */
public class MsgDBServer extends Observable<MsgObserver>{

	/**
	 * volatile, so the double-checked lock in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private volatile static MsgDBServer instance;
	
	private DBHelper dbHelper;
	
	private MsgDBServer(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}
	
	/**
	 * Only the first call's context reaches the constructor; later calls return the same instance
	 * and ignore their argument.
	 */
	public static MsgDBServer getInstance(Context context) {
		if (instance == null) {
			synchronized (MsgDBServer.class) {
				if (instance == null) {
					instance = new MsgDBServer(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 插入消息
	 * 
	 * @param msg
	 * @return
	 */
	public long insert(Msg msg) {
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();

		// Returns the row id from db.insert, which equals the message id because id is the integer
		// primary key, or -1 when the insert fails.
		long row = insertSingleMsg(values, msg, db);

		dbHelper.closedb();
		return row;
	}

	private long insertSingleMsg(ContentValues values, Msg msg, SQLiteDatabase db) {
		// Clearing first lets callers reuse one ContentValues for many rows inside a loop.
		values.clear();
		values.put(MsgData.ID, msg.getId());
		values.put(MsgData.TYPE, msg.getType());
		values.put(MsgData.TITLE, msg.getTitle());
		values.put(MsgData.CONTENT, msg.getContent());
		values.put(MsgData.FROM_UID, msg.getFromUID());
		values.put(MsgData.TO_UID, msg.getToUID());
		values.put(MsgData.STATUS, msg.getStatus());
		values.put(MsgData.READ_DATE, msg.getReadDate());
		values.put(MsgData.OPERATE_DATE, msg.getOperateDate());
		values.put(MsgData.LOCAL, msg.getLocal());

		// The message's own id is written as the primary key, so inserting an id already in the
		// table fails and returns -1 instead of adding a row.
		return db.insert(MsgData.TABLE_NAME, null, values);
	}
	
	/**
	 * 插入消息
	 * 
	 * @param msgs
	 * @return 成功true 失败false
	 */
	public boolean insertMsgs(List<Msg> msgs) {
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();

		int success = 0;
		for(Msg msg : msgs){
			// A row counts only when the returned id is positive, so a message with id 0 is
			// counted as a failure even if stored. Example: three messages where one id already
			// exists give success 2 and a false result, while the other two stay inserted.
			if(insertSingleMsg(values, msg, db) > 0){
				success++;
			}
		}

		dbHelper.closedb();
		// An empty list returns true, since 0 equals 0.
		return success == msgs.size() ? true : false;
	}

	/**
	 * 查询消息
	 * 
	 * @param msgID
	 * @return
	 */
	public Msg query(int msgID) {
		SQLiteDatabase db = dbHelper.opendb();
		Msg msg = queryByIdPart(msgID, db);

		dbHelper.closedb();
		return msg;
	}

	private Msg queryByIdPart(int msgID, SQLiteDatabase db) {
		String sql = "select * from " + MsgData.TABLE_NAME + " where " + MsgData.ID + "=?";
		Cursor c = db.rawQuery(sql, new String[] { msgID + "" });

		Msg msg = null;
		// id is the primary key, so at most one row matches; the result is null when none does.
		if (c.moveToNext()) {
			msg = createMsgBean(c);
		}
		c.close();
		return msg;
	}

	/**
	 * 查询最近联系人消息
	 * 
	 * @param toUID
	 *            被联系人ID
	 * @param fromUID
	 *            联系人ID
	 * @return 消息对象   null表示无消息
	 */
	public Msg queryRecent(int toUID, int fromUID) {
		SQLiteDatabase db = dbHelper.opendb();
		// Matches only chat or record messages sent from fromUID to toUID, sorted by id
		// descending, so the first row is the one with the highest id.
		String sql = "select * from " + MsgData.TABLE_NAME + " where " + MsgData.TO_UID + "=? and " + MsgData.FROM_UID
				+ "=? and (" + MsgData.TYPE + "=? or " + MsgData.TYPE + "=?) order by " + MsgData.ID + " desc";
		Cursor c = db.rawQuery(sql,
				new String[] { toUID + "", fromUID + "", MsgData.TYPE_CHAT + "", MsgData.TYPE_RECORD + "" });

		Msg msg = null;
		if (c.moveToNext()) {
			msg = createMsgBean(c);
		}
		c.close();
		dbHelper.closedb();
		return msg;
	}

	/**
	 * 查询未读消息
	 * 
	 * @param db
	 * @param toUID
	 *            用户UID
	 * @return 用户所有未读消息对象
	 */
	public List<Msg> queryUnreadMsgsPart(SQLiteDatabase db, int toUID) {
		List<Msg> msgs = new ArrayList<Msg>();
		String sql = "select * from " + MsgData.TABLE_NAME + " where " + MsgData.STATUS + "=? and " + MsgData.TO_UID
				+ "=?";
		Cursor c = db.rawQuery(sql, new String[] { MsgData.STATUS_UNREAD + "", toUID + "" });
		while (c.moveToNext()) {
			msgs.add(createMsgBean(c));
		}
		c.close();
		return msgs;
	}

	/**
	 * 查询未读消息
	 * 
	 * @param toUID
	 *            用户UID
	 * @return 用户所有未读消息对象
	 */
	public List<Msg> queryUnreadMsgsByToUID(int toUID) {
		// Runs the same query as queryUnreadMsgsPart but opens and closes the database itself.
		SQLiteDatabase db = dbHelper.opendb();
		List<Msg> msgs = new ArrayList<Msg>();
		String sql = "select * from " + MsgData.TABLE_NAME + " where " + MsgData.STATUS + "=? and " + MsgData.TO_UID
				+ "=?";
		Cursor c = db.rawQuery(sql, new String[] { MsgData.STATUS_UNREAD + "", toUID + "" });
		while (c.moveToNext()) {
			msgs.add(createMsgBean(c));
		}
		c.close();
		dbHelper.closedb();
		return msgs;
	}

	/**
	 * 查询未读消息
	 * 
	 * @param toUID
	 *            用户UID
	 * @param fromUID
	 *            发送方UID
	 * @return 用户所有未读消息对象
	 */
	public List<Msg> queryUnreadMsgsByToUIDAndFromUID(int toUID, int fromUID) {
		SQLiteDatabase db = dbHelper.opendb();
		List<Msg> msgs = new ArrayList<Msg>();
		String sql = "select * from " + MsgData.TABLE_NAME + " where " + MsgData.STATUS + "=? and " + MsgData.TO_UID
				+ "=? and " + MsgData.FROM_UID + "=?";
		Cursor c = db.rawQuery(sql, new String[] { MsgData.STATUS_UNREAD + "", toUID + "", fromUID + "" });
		while (c.moveToNext()) {
			msgs.add(createMsgBean(c));
		}
		c.close();
		dbHelper.closedb();
		return msgs;
	}

	/**
	 * 查询未读系统消息
	 * 
	 * @param toUID
	 *            用户UID
	 * @return 用户所有未读系统消息对象
	 */
	public List<Msg> queryUnreadSysMsgsByToUID(int toUID) {
		SQLiteDatabase db = dbHelper.opendb();
		List<Msg> msgs = new ArrayList<Msg>();
		// Matches only unread system-type messages, ordered by ascending id so the lowest id comes
		// first.
		String sql = "select * from " + MsgData.TABLE_NAME + " where " + MsgData.TYPE + "=? and " + MsgData.TO_UID
				+ "=? and " + MsgData.STATUS + "=? order by " + MsgData.ID;
		Cursor c = db.rawQuery(sql, new String[] { MsgData.TYPE_SYS + "", toUID + "", MsgData.STATUS_UNREAD + "" });
		while (c.moveToNext()) {
			msgs.add(createMsgBean(c));
		}
		c.close();
		dbHelper.closedb();
		return msgs;
	}

	/**
	 * 删除消息
	 * 
	 * @param msgID
	 * @return
	 */
	public int delete(int msgID) {
		SQLiteDatabase db = dbHelper.opendb();
		// Returns the number of rows removed: 1 when the id existed, 0 otherwise.
		int affectedNum = db.delete(MsgData.TABLE_NAME, MsgData.ID + "=?", new String[] { msgID + "" });

		dbHelper.closedb();
		return affectedNum;
	}

	/**
	 * 删除所有消息
	 * 
	 * @return 删除数据库的行数。
	 */
	public int deleteAll() {
		SQLiteDatabase db = dbHelper.opendb();
		// A null where clause deletes every row for every user, not only the current one.
		int affectedNum = db.delete(MsgData.TABLE_NAME, null, null);

		dbHelper.closedb();
		return affectedNum;
	}

	/**
	 * 根据查询开始时间与结束时间查询用户聊天记录
	 * 
	 * @param start_date
	 *            查询开始时间
	 * @param end_date
	 *            查询结束时间
	 * @return
	 */
	public List<Msg> queryBetweenDate(String start_date, String end_date, int toUID) {
		List<Msg> msgs = new ArrayList<Msg>();
		SQLiteDatabase db = dbHelper.opendb();
		// operateDate is a text column, so BETWEEN compares strings and is inclusive at both ends.
		// The order matches time only when stored and given dates share a fixed-width format that
		// puts the most significant part first, such as yyyy-MM-dd HH:mm:ss.
		String sql = "select * from " + MsgData.TABLE_NAME + " where " + MsgData.TO_UID + "=? and "
				+ MsgData.OPERATE_DATE + " between ? and ?";

		Cursor c = db.rawQuery(sql, new String[] { toUID + "", start_date, end_date });
		while (c.moveToNext()) {
			msgs.add(createMsgBean(c));
		}
		c.close();
		dbHelper.closedb();
		return msgs;
	}

	/**
	 * 根据联系人，按ID排序
	 * 
	 * @param startID
	 *            编号
	 * @param contactID
	 *            联系人ID（fromUid）
	 * @param userUid
	 *            接收方
	 * @return
	 */
	public List<Msg> queryChatHistoryByID(int startID, int contactID, int userUid, int num) {
		List<Msg> msgs = new ArrayList<Msg>();
		SQLiteDatabase db = dbHelper.opendb();
		String sql;
		Cursor c;
		// A positive startID pages backward by returning only ids below it; zero or a negative
		// value loads the newest page.
		if (startID > 0) {
			sql = "select * from " + MsgData.TABLE_NAME + " where " + "((" + MsgData.TO_UID + "=? and "
					+ MsgData.FROM_UID + "=?) or (" + MsgData.TO_UID + "=? and " + MsgData.FROM_UID + "=?)) and "
					+ MsgData.ID + "<? and (" + MsgData.TYPE + "=? or " + MsgData.TYPE + "=?)  order by " + MsgData.ID
					+ " desc limit ?";
			// Both directions of the conversation match, contact to user and user to contact.
			// Example: startID 50 and num 20 give at most 20 chat or record rows with ids under
			// 50, highest id first.
			c = db.rawQuery(sql, new String[] { contactID + "", userUid + "", userUid + "", contactID + "", startID + "",
					MsgData.TYPE_CHAT + "", MsgData.TYPE_RECORD + "", num + "" });
		} else {
			sql = "select * from " + MsgData.TABLE_NAME + " where " + "((" + MsgData.TO_UID + "=? and "
					+ MsgData.FROM_UID + "=?) or (" + MsgData.TO_UID + "=? and " + MsgData.FROM_UID + "=?)) and ("
					+ MsgData.TYPE + "=? or " + MsgData.TYPE + "=?)  order by " + MsgData.ID + " desc limit ?";
			c = db.rawQuery(sql, new String[] { contactID + "", userUid + "", userUid + "", contactID + "",
					MsgData.TYPE_CHAT + "", MsgData.TYPE_RECORD + "", num + "" });
		}

		// The list keeps the query's descending id order.
		while (c.moveToNext()) {
			msgs.add(createMsgBean(c));
		}
		c.close();
		dbHelper.closedb();
		return msgs;
	}
	/**
	 * 将本次云端获取到的数据插入数据库，比对已读消息，已读消息改即可而不用重新插入
	 * @param datas
	 * @return 返回已读消息
	 */
	public List<Msg> addMsgOnCloudTwo(List<Msg> datas, int toUID) {
		List<Msg> readDatas = new ArrayList<Msg>();
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();
		
		// A value of 0 means there is no cloud data. The first id seeds the minimum, and the loop
		// lowers it to the smallest id in the list.
		int minID = datas.isEmpty() ? 0 : datas.get(0).getId();// 云端消息最小ID
		for(Msg msg : datas){
			minID = Math.min(minID, msg.getId());
			// The lookup uses the same open handle. An existing row is never overwritten, so its
			// stored fields and status stay as they are.
			Msg msgDB = queryByIdPart(msg.getId(), db);
			if(msgDB == null){ // 如果没有此消息，插入
				insertSingleMsg(values, msg, db);
			} else { // 如果有此消息
				// Only the cloud-unread, locally-read case is collected. The returned list holds
				// these messages as the cloud sent them, still marked unread.
				if(msg.getStatus() == MsgData.STATUS_UNREAD && msgDB.getStatus() == MsgData.STATUS_READ){ // 如果是未读消息，判断与数据库中消息状态，如果数据库中消息为已读，则添加到readDatas
					readDatas.add(msg);
				}
			}
		}
		// Marks this user's cloud rows with an id below the smallest cloud id as read. Example:
		// cloud ids 12, 15, 20 set the user's cloud rows with id under 12 to read.
		if(minID != 0){ // 将云端返回的数据中早于其ID的本地云端消息更改为已读
			values.clear();
			values.put(MsgData.STATUS, MsgData.STATUS_READ);
			db.update(MsgData.TABLE_NAME, values, MsgData.ID + "<? and " + MsgData.TO_UID + "=? and " + MsgData.LOCAL + "=?",
					new String[] { minID + "", toUID + "", MsgData.SYS_CLOUD + "" });
		}
		
		// Runs after the inserts and the bulk update, so observers receive the unread set this
		// sync leaves behind.
		List<Msg> unreadDatas = queryUnreadMsgsPart(db, toUID);
		
		dbHelper.closedb();
		
		
		// Observers are called after closedb, on the calling thread.
		for(MsgObserver observer : mObservers){
			observer.update(unreadDatas);
		}
		
		return readDatas;
	}
	
	/**
	 * Uses the caller's open db and returns true when at least one row has the id.
	 */
	public boolean updateReadStatusPart(ContentValues values, int id, SQLiteDatabase db, int status){
		values.clear();
		values.put(MsgData.STATUS, status);
		return db.update(MsgData.TABLE_NAME, values, MsgData.ID + "=?", new String[] { id + "" }) > 0 ? true : false;
	}
	
	public boolean updateReadStatusList(List<Msg> datas) {
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();
		boolean result = false;
		// result is overwritten on each pass, so it reports only the last message's update; an
		// empty list returns false.
		for(Msg msg : datas){
			result = updateReadStatusPart(values, msg.getId(), db, MsgData.STATUS_READ);
		}
		dbHelper.closedb();
		return result;
	}
	
	/**
	 * 修改读取状态
	 * @param id 消息ID
	 * @param status 读取状态
	 * @return 修改状态是否成功
	 */
	public boolean updateReadStatus(int id, int status) {
		SQLiteDatabase db = dbHelper.opendb();
		ContentValues values = new ContentValues();
		boolean result = updateReadStatusPart(values, id, db, status);
		dbHelper.closedb();
		return result;
	}
	
	/**
	 * 根据数据库游标对象取得消息
	 * 
	 * @param c
	 * @return
	 */
	private Msg createMsgBean(Cursor c) {
		// Columns are looked up by name, so the cursor must come from a select that includes all
		// ten MsgData columns, as every select * here does.
		int id = c.getInt(c.getColumnIndex(MsgData.ID));
		int type = c.getInt(c.getColumnIndex(MsgData.TYPE));
		String title = c.getString(c.getColumnIndex(MsgData.TITLE));
		String content = c.getString(c.getColumnIndex(MsgData.CONTENT));
		int fromUID = c.getInt(c.getColumnIndex(MsgData.FROM_UID));
		int toUID = c.getInt(c.getColumnIndex(MsgData.TO_UID));
		int status = c.getInt(c.getColumnIndex(MsgData.STATUS));
		String readDate = c.getString(c.getColumnIndex(MsgData.READ_DATE));
		String operateDate = c.getString(c.getColumnIndex(MsgData.OPERATE_DATE));
		int local = c.getInt(c.getColumnIndex(MsgData.LOCAL));
		return new Msg(id, type, title, content, fromUID, toUID, status, readDate, operateDate, local);
	}

	/**
	 * 查询所有消息
	 * @return 所有消息列表
	 */
	public List<Msg> queryAll() {
		List<Msg> msgs = new ArrayList<Msg>();
		SQLiteDatabase db = dbHelper.opendb();

		// Returns every row for every user, in the order the database returns them.
		String sql = "select * from " + MsgData.TABLE_NAME;
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			msgs.add(createMsgBean(c));
		}
		dbHelper.closedb();
		return msgs;
	}
}
