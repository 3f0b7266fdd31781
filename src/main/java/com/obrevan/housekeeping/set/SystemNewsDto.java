package com.obrevan.housekeeping.set;

/**
 * One system message shown in the system news list.
 */
public class SystemNewsDto {

	/**
	 * Both fields are kept as the text the answer gives; nothing here parses the date.
	 */
	private String operateDate;
	private String content;

	public String getOperateDate() {
		return operateDate;
	}

	public String getContent() {
		return content;
	}
}
