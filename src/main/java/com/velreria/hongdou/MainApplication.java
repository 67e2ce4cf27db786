/*
 * Application entry point that fills Constant before any activity runs: it stores the singleton,
 * opens the default and "local_data" caches, reads the channel and night-theme flags, computes the
 * bookcase sizes and starts the skin manager.
 */
package com.velreria.hongdou;

import android.app.Application;
import android.content.Context;

import com.velreria.hongdou.utils.ACache;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.SharedPreferencesUtil;

import skin.support.SkinCompatManager;

public class MainApplication extends Application {
    private static MainApplication sInstance;

    public static MainApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Constant.sACache = ACache.get(this);
        Constant.sLocalACache = ACache.get(this, "local_data");
        Constant.isWoMan = SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getBoolean(StaticKey.SharedPreferencesPKey.PING_DAO, false);
        Constant.isNightTheme = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
        // 书架三列：间距 10dp，封面宽高 3:4
        Constant.GridSpacing = DpiUtils.dipTopx(10);
        Constant.HorizontalSpacing = DpiUtils.dipTopx(10);
        // Three columns need four gaps: two at the edges and two between the columns. If
        // dipTopx(10) is 30 and the width is 1080, CoverWidth is (1080 - 120) / 3 = 320 and
        // CoverHeight is 320 * 4 / 3 = 426, because integer division drops the remainder.
        Constant.CoverWidth = (DpiUtils.getWidth() - Constant.GridSpacing * 4) / 3;
        Constant.CoverHeight = Constant.CoverWidth * 4 / 3;
        SkinCompatManager.withoutActivity(this);
        // The night skin is loaded only after withoutActivity has set up the manager.
        if (Constant.isNightTheme) {
            SkinCompatManager.getInstance().loadSkin("night", 1);
        }
    }
}
