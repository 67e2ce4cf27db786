/*
 * Reads and writes typed settings in one named SharedPreferences file taken from the application
 * context. getInstance builds a new wrapper on each call, but the platform hands back the same
 * preferences object for the same name, so a value written through one wrapper is seen through
 * another. Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.velreria.hongdou.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velreria.hongdou.MainApplication;

/**
 * 应用设置，全部存在同一个 SharedPreferences 文件里
 */
public class SharedPreferencesUtil {
    private static final String NAME = "hongdou_config";

    private SharedPreferences mPreferences;

    private SharedPreferencesUtil(int mode) {
        // mode is passed straight to getSharedPreferences; the no-argument getInstance uses
        // MODE_PRIVATE.
        mPreferences = MainApplication.getContext().getSharedPreferences(NAME, mode);
    }

    public static SharedPreferencesUtil getInstance() {
        return getInstance(Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(int mode) {
        return new SharedPreferencesUtil(mode);
    }

    public boolean getBoolean(String key) {
        // A key that was never written reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply returns before the disk write finishes and reports no failure to the caller.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0, so a stored 0 cannot be told apart from a key that was never
        // written.
        return mPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        // A missing key reads as 0, just as in getInt.
        return mPreferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
