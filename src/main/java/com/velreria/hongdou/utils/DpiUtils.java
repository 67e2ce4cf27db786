/*
 * Converts dp to pixels and reports the screen size in pixels, reading the application context's
 * DisplayMetrics afresh on every call.
 */
package com.velreria.hongdou.utils;

import android.util.DisplayMetrics;

import com.velreria.hongdou.MainApplication;

/**
 * dp 换算与屏幕尺寸（px）
 */
public class DpiUtils {

    private static DisplayMetrics getMetrics() {
        return MainApplication.getContext().getResources().getDisplayMetrics();
    }

    public static int dipTopx(float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which truncates to 28 px.
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int getWidth() {
        return getMetrics().widthPixels;
    }

    public static int getHeight() {
        return getMetrics().heightPixels;
    }
}
