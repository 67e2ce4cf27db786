/*
 * Robolectric tests that drive the settings screen as a user reaches it, through the main screen's
 * Mine tab, and check both what the screens show and what ends up in shared preferences, the
 * chapter cache, the login cache or the book server's records. The `main` field keeps one
 * MainActivity per test, so `openSettings` starts it only once and later calls reopen settings
 * through the same main screen. The `@After` method clears the version properties that the update
 * tests set for the book server. `idle` advances the main looper's clock, and `shown` finds the
 * dialogs a click has opened. Starting activities, following started intents, logging in and
 * waiting come from AppTest.
 */
package com.velreria.hongdou;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.velreria.hongdou.activity.AboutUsActivity;
import com.velreria.hongdou.activity.ClauseActivity;
import com.velreria.hongdou.activity.KefuActivity;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.QuestionActivity;
import com.velreria.hongdou.activity.SettingActivity;
import com.velreria.hongdou.activity.SuggestionActivity;
import com.velreria.hongdou.activity.TiaokuanActivity;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.ChapterEntity;
import com.velreria.hongdou.read.manager.CacheManager;
import com.velreria.hongdou.read.manager.SettingManager;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.views.IsContinueDownloadDialog;
import com.velreria.hongdou.views.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import bookserver.BookServer;

import skin.support.content.res.SkinCompatResources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 31, 33 and 34: the settings screen and the pages behind it, the pages nothing starts, usage statistics. */
public class SettingsTest extends AppTest {
    /**
     * Null until the first `openSettings` call in a test. It is then reused, so reopening settings
     * after a back press goes through the same main screen and its Mine fragment.
     */
    private MainActivity main;

    /**
     * Runs after every test. Without it, a `versionCode` of 2 left by an update test would make
     * later tests in the same JVM see a newer server version.
     */
    @After
    public void serverVersion() {
        System.clearProperty("bookserver.versionCode");
        System.clearProperty("bookserver.versionName");
    }

    /** Opens the settings as its users do: the Mine tab's settings icon. */
    private SettingActivity openSettings() throws Exception {
        // Done only on the first call: it sets the CHOICED_SEX preference before MainActivity
        // starts and then selects the Mine tab, which later calls reuse.
        if (main == null) {
            SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX, true);
            main = start(MainActivity.class);
            main.findViewById(R.id.tab_mine).performClick();
        }
        // Every call clicks the settings icon in the Mine fragment's own view, and `follow`
        // returns the SettingActivity that the click started.
        main.mMineFragment.getView().findViewById(R.id.right_iv).performClick();
        return follow(main, SettingActivity.class);
    }

    /**
     * Runs every main-looper task that falls due within the next `ms` milliseconds of simulated
     * time.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Scans every dialog shown so far and keeps the last one that is of `type` (subclasses
     * included) and still showing. It returns null if there is none, which the update check
     * asserts when no update should appear.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                last = d;
            }
        }
        return last;
    }

    @Test
    public void readingSettingsAreStoredAndShownAgain() throws Exception {
        SettingActivity settings = openSettings();
        View root = settings.getWindow().getDecorView();
        // Checks the default label first, so the change made below is visible.
        assertEquals("仿真翻页", text(root, R.id.pager_turning_style_tv));
        settings.findViewById(R.id.pager_turning_style_layout).performClick();
        AlertDialog styles = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing the first style in the dialog must both close the dialog and relabel the row at
        // once.
        styles.findViewById(R.id.pager_turning_1).performClick();
        assertFalse(styles.isShowing());
        assertEquals("滑动翻页", text(root, R.id.pager_turning_style_tv));

        Switch autoBuy = (Switch) settings.findViewById(R.id.auto_buy);
        Switch volume = (Switch) settings.findViewById(R.id.way);
        // Both switches start on, so one click each turns them off.
        assertTrue(autoBuy.isChecked() && volume.isChecked());
        autoBuy.performClick();
        volume.performClick();

        // what the reader reads
        assertEquals(1, SharedPreferencesUtil.getInstance(0).getInt(StaticKey.SharedPreferencesPKey.PagerTurnningSharedPreferencesKey));
        // AUTO_BUY is read with a default of true, so false proves the click wrote it. The
        // page-turning int of 1 matches the choice `pager_turning_1`.
        assertFalse(SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY, true));
        assertFalse(SettingManager.getInstance().isVolumeFlipEnable());

        // Reopening builds a new SettingActivity, so the labels, switches and checked radio button
        // below can only come from what was stored.
        settings.onBackPressed();
        SettingActivity again = openSettings();
        assertEquals("滑动翻页", text(again.getWindow().getDecorView(), R.id.pager_turning_style_tv));
        assertFalse(((Switch) again.findViewById(R.id.auto_buy)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.way)).isChecked());
        again.findViewById(R.id.pager_turning_style_layout).performClick();
        assertTrue(((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pager_turning_1)).isChecked());
    }

    /** The colour of the page behind a screen's rows. */
    private static int page(SettingActivity settings) {
        // Reads the first child of the content frame, which must carry a plain ColorDrawable
        // background, or the cast fails.
        ViewGroup content = (ViewGroup) settings.findViewById(android.R.id.content);
        return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void nightThemeSwitchesTheSkin() throws Exception {
        SettingActivity settings = openSettings();
        Switch night = (Switch) settings.findViewById(R.id.is_night);
        assertFalse(night.isChecked());
        night.performClick();
        // 150 ms lets the skin change take effect. The checks then cover the flag, the stored
        // "isNight" preference, the skin mapping `black` to `black_night`, the cleared
        // light-status-bar bit and the night page colour.
        idle(150);
        assertTrue(Constant.isNightTheme);
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean("isNight", false));
        assertEquals(ContextCompat.getColor(app(), R.color.black_night), SkinCompatResources.getInstance().getColor(R.color.black));
        assertEquals(0, settings.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(ContextCompat.getColor(app(), R.color.md_white_1000_night), page(settings));

        // the Mine tab follows when it comes back
        settings.onBackPressed();
        // The main screen is paused and resumed by hand so its resume code runs. The Mine tab's
        // header is then expected to show the night colour.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(50);
        View head = main.mMineFragment.getView().findViewById(R.id.user_info_head_layout);
        assertEquals(ContextCompat.getColor(app(), R.color.md_white_1000_night), ((ColorDrawable) head.getBackground()).getColor());

        // The reopened screen must show the switch as on and use the night page colour. Turning it
        // off takes effect at once, with no idle step before the checks.
        SettingActivity again = openSettings();
        night = (Switch) again.findViewById(R.id.is_night);
        assertTrue(night.isChecked());
        assertEquals(ContextCompat.getColor(app(), R.color.md_white_1000_night), page(again));
        night.performClick();
        assertFalse(Constant.isNightTheme);
        assertEquals(ContextCompat.getColor(app(), R.color.md_white_1000), page(again));
        assertEquals(ContextCompat.getColor(app(), R.color.black), SkinCompatResources.getInstance().getColor(R.color.black));
    }

    @Test
    public void cacheSizeIsShownAndClearingKeepsTheUser() throws Exception {
        login();
        // Two chapters of 1024 and 1536 ASCII characters give 2560 bytes in total, which the
        // expected label shows as 2560 / 1024 = 2.50KB.
        ChapterEntity.DataBean chapter = new ChapterEntity.DataBean();
        chapter.setTxt(new String(new char[1024]).replace('\0', 'a'));
        CacheManager.getInstance().saveChapterFile("12", 1, chapter);
        chapter.setTxt(new String(new char[1536]).replace('\0', 'b'));
        CacheManager.getInstance().saveChapterFile("34", 2, chapter);

        SettingActivity settings = openSettings();
        assertEquals("2.50KB", text(settings.getWindow().getDecorView(), R.id.cache_size));
        settings.findViewById(R.id.clear_cache).performClick();
        assertEquals("0B", text(settings.getWindow().getDecorView(), R.id.cache_size));
        assertNull(CacheManager.getInstance().getChapterFile("12", 1));
        assertNull(CacheManager.getInstance().getChapterFile("34", 2));
        // Clearing the cache must remove only the chapter files: the login state and the USER_INFO
        // entry in `sLocalACache` stay.
        assertTrue(Constant.isLogin());
        assertNotNull(Constant.sLocalACache.getAsObject(StaticKey.ACacheKey.USER_INFO));
    }

    @Test
    public void updateCheckComparesTheServersVersion() throws Exception {
        SettingActivity settings = openSettings();
        // The app reports version 1.0, which the server's version code is compared against.
        assertEquals("1.0", text(settings.getWindow().getDecorView(), R.id.version));
        // the server's version is this one, then an older one
        for (String code : new String[]{"1", "0"}) {
            System.setProperty("bookserver.versionCode", code);
            ShadowToast.reset();
            settings.findViewById(R.id.version_layout).performClick();
            waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shown(UpdateDialog.class));
        }

        // A higher code (2) opens the UpdateDialog, which shows the server's version name and one
        // row per note. Two rows are expected.
        System.setProperty("bookserver.versionCode", "2");
        System.setProperty("bookserver.versionName", "1.1");
        settings.findViewById(R.id.version_layout).performClick();
        waitFor(() -> shown(UpdateDialog.class) != null);
        Dialog update = shown(UpdateDialog.class);
        assertEquals("最新版本：1.1", text(update.getWindow().getDecorView(), R.id.version_name));
        LinearLayout contents = (LinearLayout) update.findViewById(R.id.contents);
        assertEquals(2, contents.getChildCount());
        assertEquals("1.优化阅读体验", ((TextView) contents.getChildAt(0)).getText().toString());
    }

    @Test
    public void updateDownloadsAfterAskingOnMobileData() throws Exception {
        SettingActivity settings = openSettings();
        System.setProperty("bookserver.versionCode", "2");
        System.setProperty("bookserver.versionName", "1.1");
        settings.findViewById(R.id.version_layout).performClick();
        waitFor(() -> shown(UpdateDialog.class) != null);
        Dialog update = shown(UpdateDialog.class);

        // With no active network, the update button only shows a toast and the dialog stays open.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        update.findViewById(R.id.update).performClick();
        assertEquals("请连接网络后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(update.isShowing());

        // On a connected mobile (LTE) network, the update dialog closes and asks before
        // downloading. Continuing enqueues exactly one DownloadManager request and shows a toast.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        update.findViewById(R.id.update).performClick();
        assertFalse(update.isShowing());
        Dialog ask = shown(IsContinueDownloadDialog.class);
        ask.findViewById(R.id.continue_download).performClick();
        assertFalse(ask.isShowing());
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutAfterConfirming() throws Exception {
        login();
        SettingActivity settings = openSettings();
        // The confirm dialog's `button_1` keeps the user logged in. `button_2` logs out, removes
        // USER_INFO, shows a toast and finishes settings.
        settings.findViewById(R.id.exit_login).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗？", text(sure.getWindow().getDecorView(), R.id.title2));
        sure.findViewById(R.id.button_1).performClick();
        assertTrue(Constant.isLogin());

        settings.findViewById(R.id.exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_2).performClick();
        assertFalse(Constant.isLogin());
        assertNull(Constant.sLocalACache.getAsObject(StaticKey.ACacheKey.USER_INFO));
        assertTrue(ShadowToast.showedToast("已退出登录"));
        assertTrue(settings.isFinishing());

        // a guest's settings leave the row off
        SettingActivity guest = openSettings();
        // Reopened through the same main screen after logout, the screen shows the exit row
        // disabled.
        assertFalse(guest.findViewById(R.id.exit_login).isEnabled());
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        SettingActivity settings = openSettings();
        // The rating row starts a market intent for the app's own package id.
        settings.findViewById(R.id.good_comment).performClick();
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=com.velreria.hongdou", market.getDataString());

        // Feedback goes to the book server with the user's token; a blank text is not sent.
        login();
        // The text is whitespace only, so the submit is refused with a toast and the page stays
        // open. A real text is sent and finishes the page.
        settings.findViewById(R.id.suggestion).performClick();
        SuggestionActivity suggestion = follow(settings, SuggestionActivity.class);
        ((EditText) suggestion.findViewById(R.id.suggestion_et)).setText("  ");
        suggestion.findViewById(R.id.submit).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        assertFalse(suggestion.isFinishing());
        ((EditText) suggestion.findViewById(R.id.suggestion_et)).setText("希望增加夜间自动切换");
        suggestion.findViewById(R.id.submit).performClick();
        waitFor(suggestion::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Reflection reads the server's private `store` field and then its `suggestions` list.
        // Each entry maps "content" and "token", and the token must be the logged-in user's.
        Field store = BookServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field received = store.getType().getDeclaredField("suggestions");
        received.setAccessible(true);
        List<Map<String, String>> feedback = (List<Map<String, String>>) received.get(store.get(mServer));
        assertEquals(1, feedback.size());
        assertEquals("希望增加夜间自动切换", feedback.get(0).get("content"));
        assertEquals(Constant.getUserInfo().getToken(), feedback.get(0).get("token"));

        // Only checks that the customer-service page starts. About Us must show the app's version
        // 1.0.
        settings.findViewById(R.id.kefu).performClick();
        follow(settings, KefuActivity.class);

        settings.findViewById(R.id.about_us).performClick();
        AboutUsActivity about = follow(settings, AboutUsActivity.class);
        assertEquals("版本 1.0", text(about.getWindow().getDecorView(), R.id.version_tv));
    }

    @Test
    public void faqAndTermsOpenByIntent() throws Exception {
        // These pages are built straight from their classes, because no row is clicked to reach
        // them. After setup, each must have hidden its loading layout and shown the first child of
        // `content_view`.
        Class<?>[] pages = {QuestionActivity.class, TiaokuanActivity.class, ClauseActivity.class};
        for (Class<?> page : pages) {
            BaseActivity activity = (BaseActivity) Robolectric.buildActivity((Class<BaseActivity>) page).setup().get();
            assertEquals(View.GONE, activity.mLoadLayout.getVisibility());
            View content = ((ViewGroup) activity.findViewById(R.id.content_view)).getChildAt(0);
            assertEquals(View.VISIBLE, content.getVisibility());
        }
    }

    @Test
    public void deviceInfoIsUploadedAndUsageCounted() throws Exception {
        // Starts main directly rather than through `openSettings`, but still stores it in `main`.
        SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX, true);
        main = start(MainActivity.class);
        // the shelf posts the device's info until the server has taken it
        waitFor(() -> SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.HAD_POST_PHONE_INFO));
        // events and pages go to the analytics jar, which keeps its session in the app's preferences
        main.findViewById(R.id.search_iv).performClick();
        // Search, Mine and Home clicks produce events and page changes. The analytics preferences
        // file must then gain a `session_id` and record version name 1.0.
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.tab_home).performClick();
        SharedPreferences umeng = app().getSharedPreferences("umeng_general_config", 0);
        waitFor(() -> umeng.contains("session_id"));
        assertEquals("1.0", umeng.getString("versionname", null));
    }
}
