/*
 * Holds one page's SystemNewsDto entries in datas, readable through getDatas but with no setter.
 */
package com.obrevan.housekeeping.set;

import com.lanrefen.healson.load.ObjectRequest;

import java.util.List;

/**
 * One page of system messages.
 */
public class SystemNewsPager extends ObjectRequest<SystemNewsPager> {

	private List<SystemNewsDto> datas;

	public List<SystemNewsDto> getDatas() {
		return datas;
	}
}
