/*
 * A request whose results field holds one string value.
 */
package com.lanrefen.healson.load;

/**
 * 返回结果为字符串 results 的请求
 */
public class StringRequest extends SimpleRequest {

	private String results;

	public String getResults() {
		return results;
	}

}
