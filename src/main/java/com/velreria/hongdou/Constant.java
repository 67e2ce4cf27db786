/*
 * Holds process-wide state that activities read and write: the channel, theme and cover sizes set
 * by MainApplication, the two ACache instances, the current user and the shared bookcase list. The
 * user is kept in memory and lazily restored from sLocalACache, so sLocalACache must be set before
 * the first login check for a saved user to be found.
 */
package com.velreria.hongdou;

import com.velreria.hongdou.entity.UserInfoEntity;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.utils.ACache;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局状态
 */
public class Constant {
    /** 频道：true 女频（sex=0），false 男频（sex=1） */
    public static boolean isWoMan = false;
    public static boolean isNightTheme = false;
    public static boolean BOOK_CASE_HAVE_BOOK = false;

    /** 书架网格间距、横向间距与封面尺寸（px），由 MainApplication 按屏幕宽度算出 */
    public static int GridSpacing;
    public static int HorizontalSpacing;
    public static int CoverWidth;
    public static int CoverHeight;

    public static ACache sACache;
    public static ACache sLocalACache;

    private static UserInfoEntity.DataBean sUserInfo;
    private static final List<Recommend.RecommendBooks> sBookCaseEntityList = new ArrayList<>();

    /** 当前用户；未登录时为 null。第一次读取时从 sLocalACache 恢复 */
    public static UserInfoEntity.DataBean getUserInfo() {
        // The restore runs only while the field is null, so after setUserInfo(null) the next read
        // loads the cached user again if sLocalACache still holds it.
        if (sUserInfo == null && sLocalACache != null) {
            sUserInfo = (UserInfoEntity.DataBean) sLocalACache.getAsObject(StaticKey.ACacheKey.USER_INFO);
        }
        return sUserInfo;
    }

    public static void setUserInfo(UserInfoEntity.DataBean pUserInfo) {
        sUserInfo = pUserInfo;
    }

    public static boolean isLogin() {
        return getUserInfo() != null;
    }

    public static boolean isVip() {
        return isLogin() && getUserInfo().getVip() == 1;
    }

    /** 书架上的书，全局共用一个列表 */
    public static List<Recommend.RecommendBooks> getBookCaseEntityList() {
        // The same final list is returned every time, so callers change it in place and every
        // holder sees the change.
        return sBookCaseEntityList;
    }
}
