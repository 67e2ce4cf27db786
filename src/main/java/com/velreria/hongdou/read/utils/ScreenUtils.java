/*
 * Converts between dp and px with the app's display density and reads the full physical screen
 * size, queried afresh on every call. Brightness is read from the system setting but written only
 * to one activity's window.
 */
package com.velreria.hongdou.read.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velreria.hongdou.MainApplication;

/**
 * 屏幕尺寸、dp/px 换算与亮度
 */
public class ScreenUtils {

    /**
     * 整个屏幕（含导航栏），阅读页全屏绘制
     */
    private static DisplayMetrics getRealMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) MainApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes system decoration such as the navigation bar, unlike getMetrics.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int getScreenWidth() {
        return getRealMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getRealMetrics().heightPixels;
    }

    public static int dpToPxInt(float dp) {
        // Adding 0.5 before truncating rounds to nearest for positive inputs: 3dp at density 1.5
        // is 4.5, plus 0.5 truncates to 5.
        return (int) (dp * MainApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDpInt(float px) {
        return (int) (px / MainApplication.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 系统亮度 0~255
     */
    public static int getScreenBrightness(Activity activity) {
        // 255 is returned when the setting cannot be found.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * 只改当前窗口的亮度
     *
     * @param percent 0~100
     */
    public static void setScreenBrightness(int percent, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Window brightness is a float from 0 to 1, so 50 percent becomes 0.5.
        lp.screenBrightness = percent / 100f;
        activity.getWindow().setAttributes(lp);
    }
}
