/*
 * Reads and writes reader preferences through SharedPreferencesUtil, and bookmarks through
 * Constant.sLocalACache. Each scalar setting lives under one fixed key, and the getters turn an
 * unset or non-positive value into a default so callers always get a usable number. Reading
 * progress is spread over three keys derived from the book id, and a book's bookmarks are one
 * serialized list under "marks_" plus the id. The theme getter also consults a night-mode flag, so
 * the night theme is never stored as the chosen day theme.
 */
package com.velreria.hongdou.read.manager;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.read.bean.support.BookMark;
import com.velreria.hongdou.read.utils.ScreenUtils;
import com.velreria.hongdou.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * 阅读设置（SharedPreferences）：主题、字号、亮度、音量键翻页、每本书的阅读进度；书签存在 Constant.sLocalACache
 */
public class SettingManager {

    private static final String READ_THEME = "readTheme";
    private static final String READ_FONT_SIZE = "readFontSize";
    private static final String READ_BRIGHTNESS = "readLightness";
    private static final String AUTO_BRIGHTNESS = "autoBrightness";
    private static final String VOLUME_FLIP_ENABLE = "volumeFlipEnable";
    private static final String BOOK_MARKS = "marks_";

    private static SettingManager manager;

    public static synchronized SettingManager getInstance() {
        if (manager == null) {
            manager = new SettingManager();
        }
        return manager;
    }

    /**
     * 夜间模式时为 ThemeManager.NIGHT，否则为保存的日间主题
     */
    public int getReadTheme() {
        // Night mode wins over the saved theme without overwriting it, so turning night mode off
        // brings back the previous day theme.
        if (SharedPreferencesUtil.getInstance().getBoolean("isNight", false)) {
            return ThemeManager.NIGHT;
        }
        return SharedPreferencesUtil.getInstance().getInt(READ_THEME);
    }

    public void saveReadTheme(int theme) {
        SharedPreferencesUtil.getInstance().putInt(READ_THEME, theme);
    }

    /**
     * 字号（px），未设置（0）时 16dp
     */
    public int getReadFontSize() {
        int size = SharedPreferencesUtil.getInstance().getInt(READ_FONT_SIZE);
        // Any value of 0 or below falls back to 16dp converted for the current density; at a
        // density of 3 that is 48px.
        return size > 0 ? size : ScreenUtils.dpToPxInt(16);
    }

    public void saveFontSize(int fontSizePx) {
        SharedPreferencesUtil.getInstance().putInt(READ_FONT_SIZE, fontSizePx);
    }

    /**
     * 手动亮度 0~100，未设置（0）时 50
     */
    public int getReadBrightness() {
        int percent = SharedPreferencesUtil.getInstance().getInt(READ_BRIGHTNESS);
        // Percent on the same 0 to 100 scale that ScreenUtils.setScreenBrightness divides by 100.
        return percent > 0 ? percent : 50;
    }

    public void saveReadBrightness(int percent) {
        SharedPreferencesUtil.getInstance().putInt(READ_BRIGHTNESS, percent);
    }

    public boolean isAutoBrightness() {
        // Defaults to true when the key has never been written; the volume-key setting below does
        // the same.
        return SharedPreferencesUtil.getInstance().getBoolean(AUTO_BRIGHTNESS, true);
    }

    public void saveAutoBrightness(boolean enable) {
        SharedPreferencesUtil.getInstance().putBoolean(AUTO_BRIGHTNESS, enable);
    }

    public boolean isVolumeFlipEnable() {
        return SharedPreferencesUtil.getInstance().getBoolean(VOLUME_FLIP_ENABLE, true);
    }

    public void saveVolumeFlipEnable(boolean enable) {
        SharedPreferencesUtil.getInstance().putBoolean(VOLUME_FLIP_ENABLE, enable);
    }

    /**
     * @param chapter  从 0 开始的章节序号
     * @param startPos 当前页在章节中的起点
     * @param endPos   当前页在章节中的终点
     */
    public synchronized void saveReadProgress(String bookId, int chapter, int startPos, int endPos) {
        // Keys are the book id plus a suffix, e.g. "b1-chapter", "b1-startPos" and "b1-endPos",
        // and getReadProgress must use the same suffixes. synchronized keeps two saves from
        // interleaving their three writes.
        SharedPreferencesUtil.getInstance().putInt(bookId + "-chapter", chapter);
        SharedPreferencesUtil.getInstance().putInt(bookId + "-startPos", startPos);
        SharedPreferencesUtil.getInstance().putInt(bookId + "-endPos", endPos);
    }

    /**
     * @return {chapter, startPos, endPos}，没读过为 {0, 0, 0}
     */
    public int[] getReadProgress(String bookId) {
        // Array order is chapter, startPos, endPos, matching the order of the three keys written
        // by saveReadProgress.
        return new int[]{
                SharedPreferencesUtil.getInstance().getInt(bookId + "-chapter"),
                SharedPreferencesUtil.getInstance().getInt(bookId + "-startPos"),
                SharedPreferencesUtil.getInstance().getInt(bookId + "-endPos")};
    }

    /**
     * @return 同一章同一位置已有书签时 false
     */
    public synchronized boolean addBookMark(String bookId, BookMark mark) {
        ArrayList<BookMark> marks = getBookMarks(bookId);
        // getBookMarks returns null rather than an empty list when the book has no bookmarks yet.
        if (marks == null) {
            marks = new ArrayList<>();
        }
        for (BookMark item : marks) {
            // Duplicates are judged by chapter and startPos only; endPos and any other fields are
            // ignored.
            if (item.chapter == mark.chapter && item.startPos == mark.startPos) {
                return false;
            }
        }
        marks.add(mark);
        // Rewrites the whole list, so the new mark ends up last and earlier marks keep their
        // order.
        Constant.sLocalACache.put(BOOK_MARKS + bookId, marks);
        return true;
    }

    /**
     * 按添加顺序，没有时为 null
     */
    public ArrayList<BookMark> getBookMarks(String bookId) {
        return (ArrayList<BookMark>) Constant.sLocalACache.getAsObject(BOOK_MARKS + bookId);
    }

    public void clearBookMarks(String bookId) {
        Constant.sLocalACache.remove(BOOK_MARKS + bookId);
    }
}
