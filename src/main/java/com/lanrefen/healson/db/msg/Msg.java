/*
 * Holds one message row (type, title, content, sender and recipient ids, read status, two date
 * strings and a cloud/local flag) and lets it travel in a Parcel. MsgDBServer builds these objects
 * from database rows with the ten-argument constructor, which sets every field. The nine-argument
 * constructor and convertMsgSingle leave local at its cloud default. The Parcel constructor and
 * writeToParcel must read and write the ten fields in the same order, with ints and strings
 * interleaved as they are now.
 */
package com.lanrefen.healson.db.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrefen.healson.load.ArrayRequest;

public class Msg extends ArrayRequest<Msg> implements Parcelable{

	private int id;
	private int type; // 消息类型： 0系统 1聊天 2记录
	private String title;
	private String content;
	private int fromUID;
	private int toUID;
	private int status; // 状态：0未读，1已读
	private String readDate;
	private String operateDate;
	/**
	 * Starts as SYS_CLOUD, so any constructor or conversion that does not pass local yields a
	 * cloud message; only the ten-argument constructor or setLocal changes it.
	 */
	private int local = MsgData.SYS_CLOUD; // 本地消息：0云端消息，1本地系统消息

	public Msg() {
	}

	public Msg(int id, int type, String title, String content, int fromUID, int toUID, int status, String readDate,
			String operateDate) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.content = content;
		this.fromUID = fromUID;
		this.toUID = toUID;
		this.status = status;
		this.readDate = readDate;
		this.operateDate = operateDate;
	}

	public Msg(int id, int type, String title, String content, int fromUID, int toUID, int status, String readDate,
			String operateDate, int local) {
		// Chains to the nine-argument constructor first and then overrides the default local
		// value.
		this(id, type, title, content, fromUID, toUID, status, readDate, operateDate);
		this.local = local;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFromUID() {
		return fromUID;
	}

	public void setFromUID(int fromUID) {
		this.fromUID = fromUID;
	}

	public int getToUID() {
		return toUID;
	}

	public void setToUID(int toUID) {
		this.toUID = toUID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReadDate() {
		return readDate;
	}

	public void setReadDate(String readDate) {
		this.readDate = readDate;
	}

	public String getOperateDate() {
		return operateDate;
	}

	public void setOperateDate(String operateDate) {
		this.operateDate = operateDate;
	}

	public int getLocal() {
		return local;
	}

	public void setLocal(int local) {
		this.local = local;
	}

	@Override
	public String toString() {
		return "Msg [id=" + id + ", type=" + type + ", title=" + title + ", content=" + content + ", fromUID="
				+ fromUID + ", toUID=" + toUID + ", status=" + status + ", readDate=" + readDate + ", operateDate="
				+ operateDate + ", local=" + local + "]";
	}

	/**
	 * Copies nine fields one by one; local is not copied, so the result keeps the SYS_CLOUD
	 * default whatever the source holds.
	 */
	public static Msg convertMsgSingle(MsgSingle msgSingle) {
		Msg msg = new Msg();
		msg.setId(msgSingle.getId());
		msg.setType(msgSingle.getType());
		msg.setTitle(msgSingle.getTitle());
		msg.setContent(msgSingle.getContent());
		msg.setFromUID(msgSingle.getFromUID());
		msg.setToUID(msgSingle.getToUID());
		msg.setStatus(msgSingle.getStatus());
		msg.setReadDate(msgSingle.getReadDate());
		msg.setOperateDate(msgSingle.getOperateDate());
		return msg;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
	 * names, so adding or moving a field on only one side shifts every later value.
	 */
	public Msg(Parcel in) {
		id = in.readInt();
		type = in.readInt();
		title = in.readString();
		content = in.readString();
		fromUID = in.readInt();
		toUID = in.readInt();
		status = in.readInt();
		readDate = in.readString();
		operateDate = in.readString();
		local = in.readInt();
	}

	/**
	 * The Parcelable contract looks up this static field by name to rebuild Msg objects and arrays
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<Msg> CREATOR = new Parcelable.Creator<Msg>() {

		@Override
		public Msg[] newArray(int size) {
			return new Msg[size];
		}

		@Override
		public Msg createFromParcel(Parcel source) {
			return new Msg(source);
		}
	};

	@Override
	public int describeContents() {
		// Zero because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the format that Msg(Parcel) reads back.
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeInt(fromUID);
		dest.writeInt(toUID);
		dest.writeInt(status);
		dest.writeString(readDate);
		dest.writeString(operateDate);
		dest.writeInt(local);
	}

}
