package com.velreria.hongdou.read.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.velreria.hongdou.MainApplication;
import com.velreria.hongdou.utils.DpiUtils;

/**
 * The single and center variants share one cached Toast, so rapid calls replace its text instead
 * of queueing. The plain variants create a new Toast each time.
 */
public class ToastUtils {
    /**
     * Whichever of getSingleToast or getCenterToast creates this first fixes its duration and
     * gravity. Later calls change only the text.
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

    public static Toast getSingleToast(int resId, int duration) {
        // Text is resolved through the application context, so callers need no Context of their
        // own.
        return getSingleToast(MainApplication.getContext().getResources().getText(resId).toString(), duration);
    }

    /**
     * duration is applied only when the cached toast is first made and is ignored afterwards.
     */
    public static Toast getSingleToast(String text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(MainApplication.getContext(), text, duration);
        } else {
            mToast.setText(text);
        }
        return mToast;
    }

    public static Toast getToast(int resId, int duration) {
        return getToast(MainApplication.getContext().getResources().getText(resId).toString(), duration);
    }

    public static Toast getToast(String text, int duration) {
        return Toast.makeText(MainApplication.getContext(), text, duration);
    }
    public static Toast getCenterToast(String text){
        if (mToast == null) {
            mToast = Toast.makeText(MainApplication.getContext(),text, Toast.LENGTH_SHORT);
            // Placed a fifth of the screen height above the bottom edge. This is applied only at
            // creation.
            mToast.setGravity(Gravity.BOTTOM, 0, DpiUtils.getHeight() / 5);
        }else {
            mToast.setText(text);
        }
        return mToast;
    }
}
