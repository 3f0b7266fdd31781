/*
 * Holds the load result codes that Loader's handler switches on, mutable static session and
 * credential fields shared across the app, and fixed string keys for an intent extra, a refresh
 * broadcast and jump sources.
 */
package com.lanrefen.healson.load;

public class Constant {
	
	/**
	 *  加载结果
	 */
	public static final int CODE_LOAD_OK = 0x00;
	public static final int CODE_LOAD_ERROR= 0x01;
	/**
	 * CODE_ERROR carries the server's errMsg, while CODE_LOAD_ERROR carries a fixed network
	 * message; both reach onError.
	 */
	public static final int CODE_ERROR = 0x02;
	
	
	public static String SESSION_ID;
	public static String SESSION_CODE;
	public static String USERNAME;
	public static String PASSWORD;
	public final static String EXTRA_ENTRY = "eentry";
	
	public static String VERIDICATIO_GET;

	
	public final static String BROADCAST_REFRESH = "breadcast_refresh";
	
	public static final String JUMP_FROM_ORDER_FOR_ADD = "JUMP_F_ORDER_FOR_ADD"; 	//订单
	public static final String JUMP_FROM_ORDER_FOR_SECOND = "JUMP_F_ORDER_FOR_SECOND";
	
	
	
	public static final String JUMP_FROM_ORDER_FOR_FIRST = "JUMP_F_ORDER_FOR_FIRST";
	public static final String JUMP_FROM_ORDER_FOR_PLAN = "JUMP_F_ORDER_FOR_PLAN";
	public static final String JUMP_FROM_SHOP_STRING = "JUMP_F_SHOP_STRING";
}
