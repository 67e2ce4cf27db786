/*
 * Computes the seconds left until the next local midnight, and formats a millisecond timestamp as
 * local date-time text.
 */
package com.velreria.hongdou.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /** 距明天 00:00 还有多少秒 */
    public static long getTomTimes() {
        Calendar tomorrow = Calendar.getInstance();
        // Calendar.add rolls over months and years, so on 31 January this moves to 1 February.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        // Integer division drops the leftover milliseconds: at 23:59:59.400 the gap is 600 ms, so
        // the result is 0.
        return (tomorrow.getTimeInMillis() - System.currentTimeMillis()) / 1000;
    }

    /** 毫秒时间戳转成 yyyy-MM-dd HH:mm:ss */
    public static String getDateTimeFromMillisecond(Long millisecond) {
        // The Long is unboxed for new Date, so passing null throws NullPointerException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millisecond));
    }
}
