/*
 * Carries a list of CodeInforBean categories as the results of an ArrayRequest.
 */
package com.talbeza.mobilepos.commodity.bean;

import com.lanrefen.healson.load.ArrayRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 产品分类
 */

public class CodeInforListBean extends ArrayRequest<CodeInforBean> {
	/**
	 * Starts empty, so getResults is non-null until setResults replaces the reference.
	 */
	public List<CodeInforBean> results = new ArrayList<CodeInforBean>();

	@Override
	public List<CodeInforBean> getResults() {
		return results;
	}

	@Override
	public void setResults(List<CodeInforBean> results) {
		this.results = results;
	}

}
