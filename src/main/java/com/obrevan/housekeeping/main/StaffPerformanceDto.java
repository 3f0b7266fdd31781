/*
 * Holds six staff performance figures, all kept as strings, in a type that extends ObjectRequest
 * parameterised by itself.
 */
package com.obrevan.housekeeping.main;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * 家政人员业绩:
 */
public class StaffPerformanceDto extends ObjectRequest<StaffPerformanceDto> {
	/**
	 * Each figure is stored as a string, so any sum or comparison needs parsing first; each stays
	 * null until it is set.
	 */
	private String comrecordcount;
	private String rejectrecordcount;
	private String mrecordcount;
	private String mcomrecordcount;
	private String mrejectrecordcount;
	private String mrealamount;

	public String getComrecordcount() {
		return comrecordcount;
	}

	public void setComrecordcount(String comrecordcount) {
		this.comrecordcount = comrecordcount;
	}

	public String getRejectrecordcount() {
		return rejectrecordcount;
	}

	public void setRejectrecordcount(String rejectrecordcount) {
		this.rejectrecordcount = rejectrecordcount;
	}

	public String getMrecordcount() {
		return mrecordcount;
	}

	public void setMrecordcount(String mrecordcount) {
		this.mrecordcount = mrecordcount;
	}

	public String getMcomrecordcount() {
		return mcomrecordcount;
	}

	public void setMcomrecordcount(String mcomrecordcount) {
		this.mcomrecordcount = mcomrecordcount;
	}

	public String getMrejectrecordcount() {
		return mrejectrecordcount;
	}

	public void setMrejectrecordcount(String mrejectrecordcount) {
		this.mrejectrecordcount = mrejectrecordcount;
	}

	public String getMrealamount() {
		return mrealamount;
	}

	public void setMrealamount(String mrealamount) {
		this.mrealamount = mrealamount;
	}

	/**
	 * Copies only the six fields declared here, and the source must not be null. ObjectRequest's
	 * no-argument constructor runs implicitly, so state held by the superclass is not copied.
	 */
	public StaffPerformanceDto(StaffPerformanceDto staffPerformanceDto) {
		this.comrecordcount = staffPerformanceDto.comrecordcount;
		this.rejectrecordcount = staffPerformanceDto.rejectrecordcount;
		this.mrecordcount = staffPerformanceDto.mrecordcount;
		this.mcomrecordcount = staffPerformanceDto.mcomrecordcount;
		this.mrejectrecordcount = staffPerformanceDto.mrejectrecordcount;
		this.mrealamount = staffPerformanceDto.mrealamount;
	}

	/**
	 * Leaves every field null.
	 */
	public StaffPerformanceDto() {
	}
}
