/*
 * Sends any object to Logcat at error, debug or info level, always under one fixed tag.
 */
package com.velreria.hongdou.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {
    private static final String TAG = "hongdou";

    public static void e(Object msg) {
        // String.valueOf lets a null message be logged as the text "null" instead of throwing.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
