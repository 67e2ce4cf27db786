/*
 * Maps a reader theme number to its background drawable and dark accent color through two parallel
 * arrays indexed by that number. NIGHT is both the last index and the loop bound that separates
 * the day themes from the night theme. Callers turn a theme number into a view background, an
 * accent color, a list of choosable backgrounds, or a full-screen bitmap for the page renderer.
 * Any number outside 0 to NIGHT throws ArrayIndexOutOfBoundsException.
 */
package com.velreria.hongdou.read.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.velreria.hongdou.MainApplication;
import com.velreria.hongdou.R;
import com.velreria.hongdou.read.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读主题：0 粉 1 白 2 黄 3 绿 4 皮革 5 灰，6 夜间
 */
public class ThemeManager {

    /**
     * SettingManager.getReadTheme returns this value in night mode, and it must stay the index of
     * the last entry in both arrays.
     */
    public static final int NIGHT = 6;

    /**
     * 各主题的背景
     */
    private static final int[] THEME_BG = {
            R.drawable.theme_pink_bg, R.drawable.theme_white_bg, R.drawable.theme_yellow_bg,
            R.drawable.theme_green_bg, R.drawable.theme_leather_bg, R.drawable.theme_gray_bg,
            R.drawable.theme_night_bg};

    /**
     * 各主题菜单栏的深色
     */
    private static final int[] THEME_COLOR_DARK = {
            R.color.read_theme_pink_dark, R.color.read_theme_white_dark, R.color.read_theme_yellow_dark,
            R.color.read_theme_green_dark, R.color.read_theme_leather_dark, R.color.read_theme_gray_dark,
            R.color.md_grey_800_night};

    /**
     * Static, so entries are shared by all callers for the life of the process; unregistering
     * removes by equals.
     */
    private static final List<OnThemeChangeListener> listeners = new ArrayList<>();

    public interface OnThemeChangeListener {
        void onThemeChanged();
    }

    public static void unregisterThemeChangeListener(OnThemeChangeListener listener) {
        listeners.remove(listener);
    }

    public static void setReaderTheme(int theme, View view) {
        view.setBackgroundResource(THEME_BG[theme]);
    }

    public static int getThemeColorDark(int theme) {
        // Returns a resolved color value, not a resource id.
        return ContextCompat.getColor(MainApplication.getContext(), THEME_COLOR_DARK[theme]);
    }

    /**
     * 设置面板里可选的日间主题 0~5，每项为背景资源 id
     */
    public static List<Integer> getReaderThemeData() {
        List<Integer> list = new ArrayList<>();
        // Stops before NIGHT so the night background is never offered as a choice.
        for (int i = 0; i < NIGHT; i++) {
            list.add(THEME_BG[i]);
        }
        return list;
    }

    /**
     * 主题背景画成整屏大小的位图，供翻页绘制
     */
    public static Bitmap getThemeDrawable(int theme) {
        Context context = MainApplication.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, THEME_BG[theme]);
        // A new ARGB_8888 bitmap is allocated on every call at 4 bytes per pixel; a 1080×1920
        // screen costs about 8.3 MB each time.
        Bitmap bitmap = Bitmap.createBitmap(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
