/*
 * Date helpers that use the device clock and the default time zone. They return either numeric
 * date parts or compact yyyyMMdd-style strings.
 */
package com.lanrefen.healson.data;

import com.lanrefen.healson.util.StrUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone into epoch milliseconds. Input that
     * StrUtils.isEmpty treats as empty returns 0, and malformed text throws ParseException.
     */
    public static long dateToStamp(String time) throws ParseException {

        if (StrUtils.isEmpty(time)) {
            return 0;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = simpleDateFormat.parse(time);

        return date.getTime();
    }

    /**
     * 获取当前月份的第一天
     */
    public static String getNowYearMonthToFirstDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        //当前系统时间
        String date = sdf.format(new Date(System.currentTimeMillis()));
        // Appends day 01 to the formatted year and month, which gives the first day of the current
        // month as yyyyMM01.
        return date + "01";
    }

    public static String getNowDate() {
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyyMMdd");
        return dateFm.format(new Date(System.currentTimeMillis()));
    }

    public static int getMonth() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives a month from 1 to 12.
        return c.get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DATE);
    }

    public static int getYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }

    /**
     * 获取月份时间
     */
    public static String getInputDataGetNowTime(int plusMonth) {
        String nowTime = "";
        int month = getMonth();
        int year = getYear();

        // Builds the first day of the previous month. January wraps to December of the previous
        // year, and the month is zero-padded to two digits.
        if (month == 1) {
            year--;
            month = 12;
        } else {
            month--;
        }
        nowTime = year + "" + (month < 10 ? "0" : "") + month + "01";


        return nowTime;
    }

    public static String getTime() {
        SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFm.format(new Date(System.currentTimeMillis()));
    }

    public static int getDayByYearAndMonth(int year, int month) {
        int day = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. For
                // example, 1900 gives 28 and 2000 gives 29.
                day = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
                break;
            // Covers months 4, 6, 9 and 11, and any value outside 1 to 12 also gets 30.
            default:
                day = 30;
        }
        return day;
    }
}
