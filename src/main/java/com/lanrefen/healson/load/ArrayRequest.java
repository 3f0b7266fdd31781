/*
 * SimpleRequest with a results list of T; the list is null until setResults is called and is kept
 * as given.
 */
package com.lanrefen.healson.load;

import java.util.List;

/**
 * 返回结果为数组 results 的请求
 */
public class ArrayRequest<T> extends SimpleRequest {

	private List<T> results;

	public List<T> getResults() {
		return results;
	}

	public void setResults(List<T> results) {
		this.results = results;
	}

}
