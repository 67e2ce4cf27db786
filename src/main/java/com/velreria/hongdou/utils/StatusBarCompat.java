/*
 * Looks up the system's status bar height dimension by name and returns it in pixels.
 */
package com.velreria.hongdou.utils;

import android.content.Context;

/**
 * 状态栏
 */
public class StatusBarCompat {

    /** 状态栏高度（px），取系统的 status_bar_height */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and the method then returns a
        // height of 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
