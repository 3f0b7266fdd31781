/*
 * Holds one string property, enm, through a getter and setter.
 */
package com.talbeza.mobilepos.commodity.bean;

public class EmptyBean {

	private String enm;

	public String getEnm() {
		return enm;
	}

	public void setEnm(String enm) {
		this.enm = enm;
	}
	
}
