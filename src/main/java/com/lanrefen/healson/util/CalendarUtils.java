/*
 * Formats, parses and compares calendar dates held as strings. The day, month and month-boundary
 * helpers build zero-padded text by hand from Calendar fields, and several of them move the
 * Calendar passed in. The parse helpers read yyyy-MM-dd HH:mm:ss by default and return null on
 * failure, which the range and overdue checks catch and turn into false. Day differences and ages
 * come from millisecond gaps divided by a day's length.
 */
package com.lanrefen.healson.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarUtils {
	
	/**
	 * 获取今天的时间
	 * @return 20100512
	 */
	public static String getNowTime(){
		return getCalendarDay(new GregorianCalendar());
	}
	
	/**
	 * 获取当前月第一天时间yyyyMM01
	 * @return
	 */
	public static String getMonthFirstDayTime(){
		Calendar calendar=new GregorianCalendar();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return getCalendarDay(calendar);
	}
	
	/**
	 * 获取某一天时间
	 * @return 20100512
	 */
	public static String getCalendarDay(Calendar calendar){
		int year=calendar.get(Calendar.YEAR);
		// Calendar months run from 0, hence the +1. Single-digit months and days get a leading 0,
		// so MONTH 4 and day 7 give 05 and 07.
		int month=calendar.get(Calendar.MONTH)+1;
		int date=calendar.get(Calendar.DATE);

		StringBuilder dateBuilder=new StringBuilder();
		dateBuilder.append(year);
		if(month<10){
			dateBuilder.append("0");
		}
		dateBuilder.append(month);
		if(date<10){
			dateBuilder.append("0");
		}
		dateBuilder.append(date);
		return dateBuilder.toString();
	}
	
	/**
	 * 获取某一天时间,加入分割符
	 * @return 2010-05-12
	 */
	public static String getCalendarDayFormat(Calendar calendar){
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH)+1;
		int date=calendar.get(Calendar.DATE);

		StringBuilder dateBuilder=new StringBuilder();
		dateBuilder.append(year).append("-");
		if(month<10){
			dateBuilder.append("0");
		}
		dateBuilder.append(month).append("-");
		if(date<10){
			dateBuilder.append("0");
		}
		dateBuilder.append(date);
		return dateBuilder.toString();
	}

	
	/**
	 * 获取某个月时间
	 * @return 2010年05月
	 */
	public static String getCalendarMonth(Calendar calendar){
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH)+1;
		
		StringBuilder dateBuilder=new StringBuilder();
		dateBuilder.append(year).append("年");
		if(month<10){
			dateBuilder.append("0");
		}
		dateBuilder.append(month).append("月");
		return dateBuilder.toString();
	}
	
	/**
	 * 比较两个日期是否相同
	 * @param cal1
	 * @param cal2
	 * @return
	 */
	public static boolean compareCalendarDay(Calendar cal1,Calendar cal2){
		if(cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR)
		&&cal1.get(Calendar.MONTH)==cal2.get(Calendar.MONTH)
		&&cal1.get(Calendar.DATE)==cal2.get(Calendar.DATE))
			return true;
		return false;
	}
	
	/**
	 * 获取下一个月第一天
	 * @param calendar
	 * @return  yyyyMM01
	 */
	public static String getNextMonthFirstDay(Calendar calendar){
		// Moves the caller's calendar itself. Adding a month first and then setting day 1 means a
		// day-31 start still lands on the next month's first day, as add clamps the day to the
		// shorter month.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return getCalendarDay(calendar);
	}
	
	/**
	 * 获取上一个月第一天
	 * @param calendar
	 * @return   yyyyMM01
	 */
	public static String getPreMonthFirstDay(Calendar calendar){
		calendar.add(Calendar.MONTH, -1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return getCalendarDay(calendar);
	}

	/**
	 * 获取某个月的最后一天
	 * @param calendar
	 * @return
	 */
	public static String getMonthLastDay(Calendar calendar) {
		// Goes to the first of the next month and steps back one day, so a 31-day month ends on 31
		// and a 30-day month on 30; the passed calendar is left on that last day.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return getCalendarDay(calendar);
	}
	
	/**
	 * 获取某个月的第一天
	 * @param calendar
	 * @return yyyyMM01
	 */
	public static String getMonthFirstDay(Calendar calendar){
		// Also changes the caller's calendar to day 1.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return getCalendarDay(calendar);
	}

	public static int countAge(String birthday) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = sdf.format(new Date(System.currentTimeMillis()));
		// Age is whole days divided by 365 with truncation, ignoring leap days: 7,299 days gives
		// 19 and 7,300 gives 20. An unparsable birthday gives 0.
		return getDiffDay(birthday, nowDate)/365;
	}
	
	public static int countAge(String birthday,String bsTime) {
		return getDiffDay(birthday, bsTime)/365;
	}
	
	/**
	 * 获取时间差
	 * @param bgint 起始时间
	 * @param edint 结束时间
	 * @return days
	 */
	public static int getDiffDay(String bgint, String edint) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        Date b = null, e = null;
        try {
        	b = dateFormat.parse(bgint);
        	e = dateFormat.parse(edint);
        } catch (Exception ex) {
        	// An empty or unparsable date gives no difference, as in minusTime.
        	return 0;
        }
        // A day is 86,400,000 ms. The quotient is truncated, so 47 hours is 1 day, and an end
        // before the start gives a negative count.
        return (int)((e.getTime() - b.getTime()) / (24 * 3600 * 1000));
    }

	public static int getDiffDay(String bgint) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Date e = null;
		try {
			e = dateFormat.parse(bgint);
		} catch (Exception ex) {
			e = new Date();
		}
		// Never below 1: today, a future date, or an unparsable string (which becomes now) all
		// give 1.
		return Math.max((int)((new Date().getTime() - e.getTime()) / (24 * 3600 * 1000)), 1);
	}
	
	/**
	 * 获取当前格式化时间
	 * @return
	 */
	public static String getFormatNowTime(){
		return getFormatTime(new Date());
	}
	
	/**
	 * 格式化当前时间
	 * @param fmt
	 * @return
	 */
	public static String getFormatNowTime(String fmt){
		return getFormatTime(fmt, new Date());
	}

	/**
	 * 时间格式化
	 * @param fmt
	 * @param time
	 * @return
	 */
	public static String getFormatTime(String fmt,Date time){
		return new SimpleDateFormat(fmt).format(time);
	}

	/**
	 * 获取时间
	 *
	 * @param date
	 * @return
	 */
	public static String getFormatTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
	
	/**
	 * 时间格式化
	 *
	 * @param dateLimit
	 * @return
	 */
	public static String getFormatBeforeTime(int dateLimit) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0-dateLimit);
		return getFormatTime(c.getTime());
	}
	
	/**
	 * 时间格式化
	 *
	 * @param dateLimit
	 * @return
	 */
	public static String getFormatBeforeTime(String time, int dateLimit) {
		Calendar c = Calendar.getInstance();
		// An unparsable time leaves the calendar at now, so the days are counted back from the
		// current moment.
		Date d = getParseTime(time);
		if (d != null) {
			c.setTime(d);
		}
		c.add(Calendar.DATE, 0 - dateLimit);
		return getFormatTime(c.getTime());
	}
	
	/**
	 * 时间格式化
	 *
	 * @param format
	 * @param time
	 * @return
	 */
	public static String getFormatTime(String format, String time) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Only the yyyy-MM-dd HH:mm:ss form is read; anything else formats the current time
		// instead.
		Date d = getParseTime(time);
		String formatTime= null;
		if (d != null) {
			formatTime = sdf.format(d);
		} else {
			formatTime = sdf.format(new Date());
		}
		return formatTime;
	}
	
	
	/**
	 * 解析日期格式
	 *
	 * @param time 时间格式：yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static Date getParseTime(String time) {
		return getParseTime("yyyy-MM-dd HH:mm:ss", time);
	}
	
	/**
	 * 解析日期
	 *
	 * @param format
	 * @param time
	 * @return
	 */
	public static Date getParseTime(String format, String time) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date d = null;
		try {
			// A failure prints the trace and yields null, so callers must check for null or catch.
			d = sdf.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 时间相减（ms)
	 *
	 * @param startTime yyyy-MM-dd HH:mm:ss
	 * @param endTime   yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static long minusTime(String startTime, String endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date startDate = sdf.parse(startTime);
			Date endDate = sdf.parse(endTime);
			// The result is in milliseconds; a parse failure returns 0, the same as two equal
			// times.
			return endDate.getTime() - startDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 比较是否是同个月
	 * @param d1
	 * @param d2
	 * @return
	 */
	public static boolean isSameMonth(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return false;
		}
		String format = "yyyy-MM";
		// Uses the Date overload of getFormatTime; equal yyyy-MM text means the same year and
		// month.
		String t1 = getFormatTime(format, d1);
		String t2 = getFormatTime(format, d2);
		if (t1 != null) {
			return t1.equals(t2);
		}
		return false;
	}
	
	/**
	 * 目标时间是否在两起始时间之间
	 * @param start
	 * @param end
	 * @param str
	 * @return
	 */
	public static boolean isBetween(String start, String end, String str) {
		boolean result = false;
		try {
			long s = getParseTime(start).getTime();
			long e = getParseTime(end).getTime();
			long t = getParseTime(str).getTime();
			// Both bounds are inclusive. Any unparsable input makes getParseTime give null, the
			// dereference throws, and the catch leaves false.
			result = (t >= s && t <= e);
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 时分在前后之间
	 * @param time
	 * @param start
	 * @param end
	 * @return
	 */
	public static boolean isHourBetween(String time,int start,int end) {
		boolean result=false;
		try {
			Calendar ca=Calendar.getInstance();
			ca.setTime(getParseTime(time));
			int tHour=ca.get(Calendar.HOUR_OF_DAY);
			int tMinute=ca.get(Calendar.MINUTE);
			int tSecond=ca.get(Calendar.SECOND);
			// Hours from start up to but not including end count, plus exactly end:00:00. With 9
			// and 17, 16:59:59 and 17:00:00 are inside and 17:00:01 is not.
			result = (tHour>=start&&tHour<end)||(tHour==end&&tMinute==0&&tSecond==0);//恰好等于结束点也算在内
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 该时间是否超时
	 * @param time
	 * @param offset
	 * @return
	 */
	public static boolean isOverdue(String time,long offset){
		boolean result=false;
		try {
			long t = getParseTime(time).getTime();
			long now = new Date().getTime();
			long off = now -t;
			// Overdue when more than offset milliseconds have passed since time, or when time lies
			// in the future. With offset 3,600,000, a time 61 minutes ago is overdue and 59
			// minutes ago is not; an unparsable time gives false.
			result = off > offset || off < 0;
		} catch (Exception e) {
		}
		return result;
	}
}
