/*
 * Formats the current moment with a pattern chosen by the caller, in the device's default locale.
 */
package com.velreria.hongdou.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化
 */
public class FormatUtils {

    /** 当前时间，按 format（如 yyyy-MM-dd HH:mm:ss.SSS）格式化 */
    public static String getCurrentTimeString(String format) {
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }
}
