package com.talbeza.mobilepos.commodity.bean;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * One code of a code dictionary (product classify, payment type): code number and name.
 */
public class CodeInforBean extends ArrayRequest<CodeInforBean> {

	/**
	 * Both fields stay null until set; the getters return null, not an empty string.
	 */
	private String codeNo;
	private String codeName;

	public String getCodeNo() {
		return codeNo;
	}

	public void setCodeNo(String codeNo) {
		this.codeNo = codeNo;
	}

	public String getCodeName() {
		return codeName;
	}

	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}
}
