/*
 * Keeps the caller's Context and hands out a new empty JSONObject on each call, so two request
 * bodies never share state.
 */
package com.lanrefen.healson.load;

import android.content.Context;

import org.json.JSONObject;

public class BaseRequest {
	protected Context context;

	public BaseRequest(Context context) {
		this.context = context;
	}

	/**
	 * 新的请求体
	 */
	public JSONObject getJsonObject() {
		return new JSONObject();
	}

}
