/*
 * Shows toasts through the application context from MainApplication. The single and center methods
 * share one cached Toast in mToast and update its text and duration, so a new message replaces the
 * one on screen instead of queueing behind it. The plain methods make a fresh Toast per call, so
 * those queue. Resource overloads resolve the string id first and then call the text overloads.
 */
package com.velreria.hongdou.read.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.velreria.hongdou.MainApplication;
import com.velreria.hongdou.utils.DpiUtils;

public class ToastUtils {
    /**
     * Each call sets its text and duration; getCenterToast also sets its gravity, which a later
     * single toast keeps.
     */
    private static Toast mToast;

    public static void showSingleToast(int resId) {
        getSingleToast(resId, Toast.LENGTH_SHORT).show();
    }

    public static void showSingleToast(String text) {
        getSingleToast(text, Toast.LENGTH_SHORT).show();
    }

    public static void showSingleLongToast(int resId) {
        getSingleToast(resId, Toast.LENGTH_LONG).show();
    }

    public static void showSingleLongToast(String text) {
        getSingleToast(text, Toast.LENGTH_LONG).show();
    }

    public static void showToast(int resId) {
        getToast(resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String text) {
        getToast(text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(int resId) {
        getToast(resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(String text) {
        getToast(text, Toast.LENGTH_LONG).show();
    }
    public static void showCenterToast(String text) {
        getCenterToast(text).show();
    }

    /**
     * The id must name a text resource. Its text is converted to a String and passed to the text
     * overload.
     */
    public static Toast getSingleToast(int resId, int duration) {
        return getSingleToast(MainApplication.getContext().getResources().getText(resId).toString(), duration);
    }

    /**
     * duration is applied to the cached toast on every call.
     */
    public static Toast getSingleToast(String text, int duration) {
        // The Toast is created on first use and then kept in the static field for the life of the
        // process.
        if (mToast == null) {
            mToast = Toast.makeText(MainApplication.getContext(), text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        return mToast;
    }

    public static Toast getToast(int resId, int duration) {
        return getToast(MainApplication.getContext().getResources().getText(resId).toString(), duration);
    }

    /**
     * A new Toast is made each time, so rapid calls show one after another.
     */
    public static Toast getToast(String text, int duration) {
        return Toast.makeText(MainApplication.getContext(), text, duration);
    }
    /**
     * Gravity is applied on reuse as well, because the cached toast may have been created by
     * getSingleToast without any gravity.
     */
    public static Toast getCenterToast(String text){
        if (mToast == null) {
            mToast = Toast.makeText(MainApplication.getContext(),text, Toast.LENGTH_SHORT);
            // Placed a fifth of the screen height above the bottom edge.
            mToast.setGravity(Gravity.BOTTOM, 0, DpiUtils.getHeight() / 5);
        }else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.BOTTOM, 0, DpiUtils.getHeight() / 5);
        }
        return mToast;
    }
}
