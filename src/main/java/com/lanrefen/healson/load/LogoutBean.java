/*
 * Gson target for a reply holding message and status strings.
 */
package com.lanrefen.healson.load;

/**
 * 退出的接口
 */
public class LogoutBean extends ObjectRequest<LogoutBean> {

	public String message;
	public String status;

}
