/*
 * Holds one page of circle topics; getDatas returns the held list itself, or null if it was never
 * filled.
 */
package com.obrevan.housekeeping.main;

import com.lanrefen.healson.load.ObjectRequest;
import com.obrevan.housekeeping.circle.HouseKeepingCircleDto;

import java.util.List;

/**
 * One page of circle topics.
 */
public class HousekeepingPager extends ObjectRequest<HousekeepingPager> {

	private List<HouseKeepingCircleDto> datas;

	public List<HouseKeepingCircleDto> getDatas() {
		return datas;
	}
}
