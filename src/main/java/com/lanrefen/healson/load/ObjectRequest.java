/*
 * A request whose results field holds one value of type T.
 */
package com.lanrefen.healson.load;

/**
 * 返回结果为对象 results 的请求
 */
public class ObjectRequest<T> extends SimpleRequest {

	private T results;

	public T getResults() {
		return results;
	}

}
