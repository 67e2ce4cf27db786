/*
 * Copies plain text to the system clipboard through the application context, and returns the
 * device brand string from the build properties.
 */
package com.velreria.hongdou.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.velreria.hongdou.MainApplication;

/**
 * 系统相关
 */
public class SystemUtils {

    /** 复制到剪贴板 */
    public static void setCopyString(String text) {
        ClipboardManager cm = (ClipboardManager) MainApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is the clip's label, not its content; the copied content is the text argument.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** 手机品牌 */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
