/*
 * Drives the app's start-up screens under Robolectric and checks where each path leads: the splash
 * screen's permission request and its outcomes, the channel choice on a first run, a text file
 * opened from another app, and MainActivity's four tabs, back handling and recreation. Each test
 * builds real activities through ActivityController or the shared start helper, then feeds them
 * what a device would send: permission results, activity results, clicks and lifecycle steps.
 * Permission state lives on the shadow application, so a test grants or denies PERMISSIONS before
 * the screen reads it. Looper time is moved on with idle so delayed steps run before the next
 * screen is followed.
 */
package com.velreria.hongdou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velreria.hongdou.activity.LoginActivity;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.ReadActivity;
import com.velreria.hongdou.activity.SexChoiceActivity;
import com.velreria.hongdou.activity.SplashActivity;
import com.velreria.hongdou.fragment.BooksFragment;
import com.velreria.hongdou.fragment.HomeFragment;
import com.velreria.hongdou.fragment.MineFragment;
import com.velreria.hongdou.fragment.SelectedFragment;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.views.PermissionDialog;

import android.support.v4.app.Fragment;
import com.velreria.hongdou.base.BaseFragment;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4: the start from the launcher, the channel choice, a TXT handed over, the main screen. */
public class StartTest extends MainScreenTest {
    /**
     * The two permissions the splash is expected to ask for; every grant, deny and result below
     * passes this same array, so the names in a result line up with the grant codes in the same
     * order.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    @Test
    public void firstRunChoosesChannelThenLaterRunsGoStraightToMain() throws Exception {
        // A first run opens on the channel screen; the man button must clear Constant.isWoMan and
        // store false under PING_DAO, and because the read below defaults to true, a false result
        // proves the value was really written.
        SexChoiceActivity choice = start(SexChoiceActivity.class);
        choice.findViewById(R.id.man).performClick();
        assertFalse(Constant.isWoMan);
        assertFalse(SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.PING_DAO, true));
        assertTrue(choice.isFinishing());
        // The choice screen is expected to have started MainActivity before finishing; follow
        // checks that launch and hands back the new activity.
        MainActivity main = follow(choice, MainActivity.class);
        waitFor(() -> shelf(main).getChildCount() > 1);
        // The shelf adapter counts one row per entry of Constant.getBookCaseEntityList plus one
        // more, so three books give four items; waiting for more than one child first makes sure
        // at least one book row was laid out.
        assertEquals(Constant.getBookCaseEntityList().size() + 1, shelf(main).getAdapter().getItemCount());

        // 下次启动：已选过频道，直接进主界面
        start(MainActivity.class);
    }

    @Test
    public void firstRequestGrantedMovesOnAndLaterMissingPermissionShowsDialog() throws Exception {
        // setup runs create, start and resume, so the permission request made during start-up is
        // already recorded on the shadow.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        // The result sent below reuses 998, so it answers this very request.
        assertEquals(998, request.requestCode);
        // The shadow is granted before the callback so any permission check made after the result
        // sees the permissions held, as on a device once the user accepts.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        splash.get().onRequestPermissionsResult(998, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app().getString(R.string.get_permission_success), ShadowToast.getTextOfLatestToast());
        // One second of looper time lets a delayed move to the next screen run; with no channel
        // chosen yet, that screen is SexChoiceActivity.
        idle(1000);
        follow(splash.get(), SexChoiceActivity.class);

        // 之后权限被收回：不再弹系统请求，而是 PermissionDialog，“退出程序”关掉启动页
        shadowOf(app()).denyPermissions(PERMISSIONS);
        // A fresh splash after the permissions were taken back: no system request is recorded, so
        // this path must show the PermissionDialog instead.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        // The dialog's cancel button is the one that must finish the splash.
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void deniedRequestShowsDialogUntilGrantedInSettings() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Both permissions refused: the error toast and the PermissionDialog are expected at once,
        // without a further request.
        splash.get().onRequestPermissionsResult(998, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.get_permission_error), ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        // The update button must open the system settings for this app; the intent's data is the
        // package: URI built from the app's own package name.
        dialog.findViewById(R.id.update).performClick();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Uri.fromParts("package", app().getPackageName(), null), settings.getData());
        idle(1000);
        // A second later the splash must still be open, waiting for the user to come back from
        // settings.
        assertFalse(splash.get().isFinishing());

        // 在设置里授权后回到启动页
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // Pausing and resuming stands for the return from settings; the resume is where the splash
        // must find the permissions granted, close the dialog and move on.
        splash.pause().resume();
        assertFalse(dialog.isShowing());
        idle(1000);
        follow(splash.get(), SexChoiceActivity.class);
    }

    @Test
    public void textFileHandedOverOpensTheReaderThenMain() throws Exception {
        // A short text file in the app's files directory; its name gives the expected book id and
        // title.
        File txt = new File(app().getFilesDir(), "我的小说.txt");
        try (FileWriter out = new FileWriter(txt)) {
            out.write("第一章 开始\n很久以前。\n");
        }
        // handOver grants the permissions first, so the splash goes straight to the file in its
        // ACTION_VIEW intent.
        SplashActivity splash = handOver(Uri.fromFile(txt));
        // The reader is started for a result, which lets the splash continue once the reader is
        // closed.
        Intent read = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // The book is built from the file name: id drops the .txt ending, title keeps it, so
        // 我的小说.txt gives id 我的小说 and title 我的小说.txt.
        Recommend.RecommendBooks book = (Recommend.RecommendBooks) read.getSerializableExtra("recommendBooksBean");
        assertEquals("我的小说", book.id);
        assertEquals("我的小说.txt", book.title);
        assertTrue(book.isFromSD && read.getBooleanExtra("isFromSD", false));
        // path is the file's full path exactly as File.getPath returns it.
        assertEquals(txt.getPath(), read.getStringExtra("path"));
        // 读完返回：首次使用先选频道
        shadowOf(splash).receiveResult(read, Activity.RESULT_CANCELED, null);
        follow(splash, SexChoiceActivity.class);

        // 文件不存在、地址解析不出路径：照常进入
        follow(handOver(Uri.fromFile(new File(app().getFilesDir(), "gone.txt"))), SexChoiceActivity.class);
        follow(handOver(Uri.parse("http://127.0.0.1/a.txt")), SexChoiceActivity.class);
        // The latest toast, shown for the http URI that has no local path, must be the
        // open-failure message.
        assertEquals("文件打开失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Grants PERMISSIONS, starts a SplashActivity whose intent views the URI as text/plain, and
     * idles 1000 ms so its delayed steps have run before the caller follows the next screen.
     */
    private static SplashActivity handOver(Uri uri) {
        shadowOf(app()).grantPermissions(PERMISSIONS);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/plain");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        idle(1000);
        return splash;
    }

    @Test
    public void mainKeepsFourTabsShowsOneAndTellsItWhenVisible() throws Exception {
        MainActivity main = main();
        SelectedFragment selected = tab(main, SelectedFragment.class);
        BooksFragment books = tab(main, BooksFragment.class);
        MineFragment mine = tab(main, MineFragment.class);
        HomeFragment home = main.mHomeFragment;
        // All four tab fragments are added at once; only the home fragment is shown and carries
        // the user-visible hint.
        assertTrue(home.isVisible() && home.getUserVisibleHint());
        assertTrue(selected.isHidden() && books.isHidden() && mine.isHidden());
        // 精选与书城在显示前不加载
        idle(500);
        // Hidden tabs must not load: after 500 ms the selected list holds only its header views
        // and the hot books list has no children.
        ListView list = (ListView) selected.getView().findViewById(R.id.selected_list);
        assertEquals(list.getHeaderViewsCount(), list.getCount());
        assertEquals(0, ((ViewGroup) books.getView().findViewById(R.id.hot_books_list)).getChildCount());

        main.findViewById(R.id.tab_books).performClick();
        // A tab click must swap visibility and the user-visible hint together and mark only that
        // tab's button as selected.
        assertTrue(books.isVisible() && books.getUserVisibleHint() && home.isHidden() && !home.getUserVisibleHint());
        assertTrue(main.findViewById(R.id.tab_books).isSelected() && !main.findViewById(R.id.tab_home).isSelected());
        // Only now, shown, does the store load its hot books.
        waitFor(() -> ((ViewGroup) books.getView().findViewById(R.id.hot_books_list)).getChildCount() > 0);
        main.findViewById(R.id.tab_selected).performClick();
        // The selected list gains rows beyond its headers only after its tab is shown.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount());
        // 回到书架：同一个 fragment，列表还在
        main.findViewById(R.id.tab_home).performClick();
        // home == main.mHomeFragment shows the same instance is kept rather than rebuilt, so its
        // shelf rows are still there.
        assertTrue(home.isVisible() && home == main.mHomeFragment && shelf(main).getChildCount() > 1);

        // 重新登录（请求码 1111）的结果由 MainActivity 交给书架，书架重新拉取
        main.showReLoginDialog(1111);
        ShadowDialog.getLatestDialog().findViewById(R.id.re_login).performClick();
        Intent relogin = startedForResult(main, LoginActivity.class).intent;
        // The shelf list is emptied before the result arrives, so seeing it filled again proves a
        // new fetch was made.
        Constant.getBookCaseEntityList().clear();
        shadowOf(main).receiveResult(relogin, Activity.RESULT_OK, null);
        waitFor(() -> !Constant.getBookCaseEntityList().isEmpty());

        // 返回键：先退出书架管理，再退出应用
        main.findViewById(R.id.tvAddMark).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // Choosing shelf management in the popup puts the home fragment into its back-handling
        // mode.
        popup.getContentView().findViewById(R.id.setting_book_case).performClick();
        assertTrue(home.isGetBackAction);
        // The first back press must only leave shelf management and show topLayout again, keeping
        // the activity open; the second finishes MainActivity.
        main.onBackPressed();
        assertFalse(home.isGetBackAction);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.topLayout).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedMainKeepsFourTabs() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RuntimeEnvironment.setQualifiers("+land");
        // Switching to landscape recreates the activity and restores its fragments.
        controller.configurationChange();
        int tabs = 0;
        // Counting BaseFragment instances must give exactly 4 after the restore, with the home tab
        // still shown.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            tabs += fragment instanceof BaseFragment ? 1 : 0;
        }
        assertEquals(4, tabs);
        assertFalse(controller.get().mHomeFragment.isHidden());
    }

    @Test
    public void aGrantAndTheResumeAfterThePromptOpenTheNextScreenOnce() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(998, shadowOf(splash.get()).getLastRequestedPermission().requestCode);
        // the system prompt covers the screen; its answer comes before the screen resumes
        splash.pause();
        shadowOf(app()).grantPermissions(PERMISSIONS);
        splash.get().onRequestPermissionsResult(998, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        splash.resume();
        idle(1000);
        // Both the grant and the resume may try to move on; follow takes the one expected
        // SexChoiceActivity launch.
        follow(splash.get(), SexChoiceActivity.class);
        // Drains every other started intent and fails if a second SexChoiceActivity appears.
        for (Intent next; (next = shadowOf(splash.get()).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || !SexChoiceActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void dataOfAnotherTypeStillMovesOn() throws Exception {
        // A readable file, so only the missing or different MIME type sets these cases apart.
        File txt = new File(app().getFilesDir(), "小说.txt");
        try (FileWriter out = new FileWriter(txt)) {
            out.write("第一章 开始\n很久以前。\n");
        }
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // no type given, or another one
        for (Intent view : new Intent[]{new Intent(Intent.ACTION_VIEW, Uri.fromFile(txt)),
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/html")}) {
            // With no type and with text/html alike, the splash must still reach the channel
            // choice.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
            idle(1000);
            follow(splash, SexChoiceActivity.class);
        }
    }
}
