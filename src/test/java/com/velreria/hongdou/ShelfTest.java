/*
 * Robolectric tests of the shelf in MainActivity's home fragment, each started through `main()`
 * after the local shelf is seeded through CollectionsManager. Two lists are compared throughout:
 * `titles()` reads what the shelf shows (`Constant.getBookCaseEntityList`), and `stored()` reads
 * the ids kept in the local collection. Server answers arrive on other threads, so the tests wait
 * with `allAnswered` before asserting, or a late answer could re-sync or restore books. The same
 * file also covers the rotating announcements, the one-time offer dialog and the daily sign-in.
 */
package com.velreria.hongdou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velreria.hongdou.activity.BooksClassifyActivity;
import com.velreria.hongdou.activity.LoginActivity;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.PayActivity;
import com.velreria.hongdou.activity.ReadActivity;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.read.manager.CollectionsManager;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.views.AnimationBookView;
import com.velreria.hongdou.views.PayChannelDialog;
import com.velreria.hongdou.views.RMB2ActivityDialog;
import com.velreria.hongdou.views.ScrollTextView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-9: the shelf (HomeFragment), each test against a fresh server stand-in. */
public class ShelfTest extends MainScreenTest {
    /**
     * SD-card books get a path under /sdcard/ built from the title. Other books have a null path.
     */
    private static Recommend.RecommendBooks book(String id, String title, boolean fromSD) {
        Recommend.RecommendBooks book = new Recommend.RecommendBooks();
        book.id = id;
        book.title = title;
        book.isFromSD = fromSD;
        book.path = fromSD ? "/sdcard/" + title + ".txt" : null;
        return book;
    }

    /**
     * Titles in the order the shelf shows them, which the tests assert.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Recommend.RecommendBooks book : Constant.getBookCaseEntityList()) {
            titles.add(book.title);
        }
        return titles;
    }

    /**
     * Ids in the order they are kept locally, which can differ from what is shown.
     */
    private static List<String> stored() {
        List<String> ids = new ArrayList<>();
        for (Recommend.RecommendBooks book : CollectionsManager.getInstance().getCollectionList()) {
            ids.add(book.id);
        }
        return ids;
    }

    /**
     * Looks only at the rows the RecyclerView has laid out, matching on the `book_name` text. It
     * throws with the shown titles when no row matches, so calling it alone asserts that the book
     * is displayed.
     */
    private static View cover(MainActivity main, String title) {
        RecyclerView shelf = shelf(main);
        for (int i = 0; i < shelf.getChildCount(); i++) {
            if (title.equals(text(shelf.getChildAt(i), R.id.book_name))) {
                return shelf.getChildAt(i).findViewById(R.id.bookView);
            }
        }
        throw new AssertionError(title + " not in " + titles());
    }

    /**
     * Starts the same refresh that a pull-down gesture does.
     */
    private static void pull(MainActivity main) {
        ((TwinklingRefreshLayout) main.mHomeFragment.getView().findViewById(R.id.twinklingRefreshLayout)).startRefresh();
    }

    /**
     * Counts every dialog shown so far whose class is exactly `type`, whether or not it is still
     * showing. That is how "shown only once" is checked after a second start.
     */
    private static int shown(Class<?> type) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getClass() == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void emptyShelfShowsTheChannelsRecommendations() throws Exception {
        MainActivity main = main();
        List<Recommend.RecommendBooks> shown = Constant.getBookCaseEntityList();
        // With nothing stored locally, the shelf shows the server's six recommendations, each with
        // state "1". The have-book flag stays false.
        assertEquals(6, shown.size());
        for (Recommend.RecommendBooks book : shown) {
            assertEquals("1", book.state);
            cover(main, book.title);
        }
        assertFalse(Constant.BOOK_CASE_HAVE_BOOK);
        // 推荐的书不存进本地书架
        assertTrue(stored().isEmpty());
    }

    @Test
    public void shelfMergesServerSdAndLocalBooksAndSyncsTheAccount() throws Exception {
        // The local shelf holds an SD book and a server book. Since the server answers only with
        // recommendations, the local order is kept.
        CollectionsManager.getInstance().add(Arrays.asList(book("sd1", "我的小说", true), book("1005", "江南烟雨客", false)));
        MainActivity main = main();
        // 服务器只给推荐：显示本地书架
        assertEquals(Arrays.asList("我的小说", "江南烟雨客"), titles());
        assertTrue(Constant.BOOK_CASE_HAVE_BOOK);

        // 登录后书架重载，把本地的书同步到账号；下拉刷新：账号的书在前，再是 SD 卡上的书
        login();
        // The pull is repeated until the account's sync has finished and its book comes first.
        // After that the shown order, the state "0" and the stored order all follow the account.
        waitFor(() -> {
            pull(main);
            return "1005".equals(Constant.getBookCaseEntityList().get(0).id);
        });
        assertEquals(Arrays.asList("江南烟雨客", "我的小说"), titles());
        assertEquals("0", Constant.getBookCaseEntityList().get(0).state);
        assertEquals(Arrays.asList("1005", "sd1"), stored());
        cover(main, "我的小说");
    }

    @Test
    public void openedBookGoesToTheReaderAndComesBackOnTop() throws Exception {
        CollectionsManager.getInstance().add(Arrays.asList(book("1001", "长安雪落时", false), book("1006", "宫墙柳", false)));
        MainActivity main = main();
        // The click starts ReadActivity for a result with the book, an empty path and `isFromSD`
        // false.
        cover(main, "宫墙柳").performClick();
        ShadowActivity.IntentForResult read = startedForResult(main, ReadActivity.class);
        assertEquals("1006", ((Recommend.RecommendBooks) read.intent.getSerializableExtra("recommendBooksBean")).id);
        assertEquals("", read.intent.getStringExtra("path"));
        assertFalse(read.intent.getBooleanExtra("isFromSD", true));

        // A RESULT_OK return moves the opened book to the top of both the shown and stored lists.
        // After 2 s the shelf accepts touches again.
        shadowOf(main).receiveResult(read.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("宫墙柳", "长安雪落时"), titles());
        assertEquals(Arrays.asList("1006", "1001"), stored());
        idle(2000);
        assertTrue(shelf(main).isEnabled());
    }

    @Test
    public void manageSelectsAndDeletesLocallyAndOnTheAccount() throws Exception {
        CollectionsManager.getInstance().add(Arrays.asList(book("1001", "长安雪落时", false),
                book("1002", "凤栖梧桐", false), book("sd1", "我的小说", true)));
        login();
        MainActivity main = main();
        // 本地的书同步到账号之后，书架按账号的顺序（后加的在前）
        String account = Api.APP_GET_BOOKCASE + "&sex=1&token=" + Constant.getUserInfo().getToken();
        // every answer of the start handled: a late one would sync the shelf again
        waitFor(() -> server(account).contains("\"1002\"") && allAnswered());
        pull(main);
        // the pull's own answer handled: a late one would bring back the book deleted below
        waitFor(() -> titles().equals(Arrays.asList("凤栖梧桐", "长安雪落时", "我的小说")) && allAnswered());
        View home = main.mHomeFragment.getView();
        View top = home.findViewById(R.id.topLayout);

        // 长按进入管理，选一本，删除
        cover(main, "凤栖梧桐").performLongClick();
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals("取消", text(home, R.id.delete));
        idle(100);
        cover(main, "凤栖梧桐").performClick();
        assertEquals("删除", text(home, R.id.delete));
        // Deleting removes the book from both local lists at once. The account copy is checked by
        // waiting for the success toast, then clearing the shown list and pulling, so that what
        // shows afterwards can only have come from the server.
        home.findViewById(R.id.delete).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(Arrays.asList("长安雪落时", "我的小说"), titles());
        assertFalse(stored().contains("1002"));
        // 账号上也删了：重新拉取的书架里没有它
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        Constant.getBookCaseEntityList().clear();
        pull(main);
        waitFor(() -> !titles().isEmpty());
        assertEquals(Arrays.asList("长安雪落时", "我的小说"), titles());

        // “+” → 管理 → 全选 → 删除：书架空了，显示“暂无数据”
        main.findViewById(R.id.tvAddMark).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.setting_book_case).performClick();
        home.findViewById(R.id.all_checked).performClick();
        assertEquals("取消全选", text(home, R.id.all_checked));
        home.findViewById(R.id.delete).performClick();
        assertTrue(titles().isEmpty() && stored().isEmpty());
        assertTrue(home.findViewById(R.id.load_view).isShown());
        assertEquals(app().getString(R.string.no_data), text(home, R.id.fail_tv));
    }

    /** The announcements turn every ~6 s: lets the clock run until the given one shows. */
    private static void turn(ScrollTextView announcements, int index) {
        // A 100 ms frame delay keeps animation frames in step with each 100 ms idle. The loop
        // stops after 150 steps (15 s) and restores the previous delay before asserting. The
        // view's id is read as the index of the announcement showing.
        Duration frame = ShadowChoreographer.getFrameDelay();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        for (int i = 0; i < 150 && announcements.getId() != index; i++) {
            idle(100);
        }
        ShadowChoreographer.setFrameDelay(frame);
        assertEquals(index, announcements.getId());
    }

    @Test
    public void announcementsLeadToVipShortBooksAndRecharge() throws Exception {
        MainActivity main = main();
        ScrollTextView announcements = (ScrollTextView) main.findViewById(R.id.activity_text);
        // 0：VIP —— 切到“我的”并打开 VIP，未登录时去登录
        announcements.performClick();
        assertTrue(main.findViewById(R.id.tab_mine).isSelected());
        assertEquals("登录后开通VIP", ShadowToast.getTextOfLatestToast());
        startedForResult(main, LoginActivity.class);

        // 1：短篇
        turn(announcements, 1);
        assertTrue(announcements.getText().toString().contains("短篇"));
        announcements.performClick();
        Intent shortList = shadowOf(main).getNextStartedActivity();
        assertEquals(BooksClassifyActivity.class.getName(), shortList.getComponent().getClassName());
        assertEquals("shortlist", shortList.getStringExtra("act"));

        // 2：充值 —— 未登录先登录，登录后进入充值
        turn(announcements, 2);
        // Recharge asks for login first. Returning RESULT_OK after `login()` then goes on to
        // PayActivity.
        announcements.performClick();
        ShadowActivity.IntentForResult toLogin = startedForResult(main, LoginActivity.class);
        login();
        shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        assertEquals(PayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneTimeOfferAsksLoginThenChannelAndStaysUnpaid() throws Exception {
        MainActivity main = main();
        // The offer dialog appears by itself after start, and SHOW_ACTIVITY_DIALOG is already
        // false once it shows.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof RMB2ActivityDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertFalse(SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.SHOW_ACTIVITY_DIALOG, true));
        // Buying with no book selected is refused with a toast. After selecting the first book,
        // buying asks a guest to log in.
        offer.findViewById(R.id.buy).performClick();
        assertEquals("请先选择书籍", ShadowToast.getTextOfLatestToast());
        RecyclerView books = (RecyclerView) offer.findViewById(R.id.book_list);
        idle(100);
        books.getChildAt(0).findViewById(R.id.bookView).performClick();
        offer.findViewById(R.id.buy).performClick();
        ShadowActivity.IntentForResult toLogin = startedForResult(main, LoginActivity.class);
        login();
        List<String> before = titles();
        // After the login result, the offer closes and the payment-channel dialog opens. Its pay
        // button starts PayActivity with the user's token in the URL.
        shadowOf(main).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        assertFalse(offer.isShowing());
        Dialog channel = ShadowDialog.getLatestDialog();
        assertTrue(channel instanceof PayChannelDialog && channel.isShowing());
        channel.findViewById(R.id.pay).performClick();
        ShadowActivity.IntentForResult pay = startedForResult(main, PayActivity.class);
        assertTrue(pay.intent.getStringExtra("pay_url").contains("token=" + Constant.getUserInfo().getToken()));
        // 支付服务的替身只回答“未支付”
        shadowOf(main).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        idle(500);
        assertEquals(before, titles());

        // 只出现一次
        main();
        idle(500);
        // A second start must not show the offer again, so exactly one has ever been shown.
        assertEquals(1, shown(RMB2ActivityDialog.class));
    }

    @Test
    public void loggedInShelfSignsInOncePerDay() throws Exception {
        login();
        main();
        // The first start after login shows one AlertDialog with the sign-in reward, records
        // SIGNED in the cache and raises the vouchers to 50.
        waitFor(() -> shown(AlertDialog.class) == 1);
        AlertDialog signed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("今日签到，获得50书券奖励！", shadowOf(signed).getMessage());
        assertNotNull(Constant.sLocalACache.getAsString(StaticKey.ACacheKey.SIGNED));
        waitFor(() -> Constant.getUserInfo().getVouchers() == 50);

        // 同一天再次打开：不再签到
        main();
        // After a second start and 1.5 s, there is still only one sign-in dialog and the vouchers
        // remain 50.
        idle(1500);
        assertEquals(1, shown(AlertDialog.class));
        assertEquals(50, Constant.getUserInfo().getVouchers());
    }

    @Test
    public void openingABookFadesTheReadingBackgroundIn() throws Exception {
        CollectionsManager.getInstance().add(Arrays.asList(book("1001", "长安雪落时", false)));
        MainActivity main = main();
        // The private animation view is read by reflection. Halfway through, its background alpha
        // lies strictly between 0 and 1, and once the reader has started it is exactly 1.
        AnimationBookView opening = ReflectionHelpers.getField(main.mHomeFragment, "mAnimationBookView");
        cover(main, "长安雪落时").performClick();
        // 封面淡出的同时，阅读背景从透明淡入
        idle(500);
        float half = opening.getBookBgIv().getAlpha();
        assertTrue("alpha " + half, half > 0f && half < 1f);
        startedForResult(main, ReadActivity.class);
        assertEquals(1f, opening.getBookBgIv().getAlpha(), 0f);
    }

    @Test
    public void announcementsStopTurningOnceTheMainScreenIsClosed() throws Exception {
        // Built with a controller rather than `main()` so the test can pause, stop and destroy the
        // activity itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> shelf(controller.get()).getChildCount() > 1 && allAnswered());
        ScrollTextView announcements = (ScrollTextView) controller.get().findViewById(R.id.activity_text);
        turn(announcements, 1);
        // 返回键关掉主页之后，公告不再轮换
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Runs 15 s of 100 ms frames after destroy. The announcement index must still be 1.
        Duration frame = ShadowChoreographer.getFrameDelay();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        idle(15000);
        ShadowChoreographer.setFrameDelay(frame);
        assertEquals(1, announcements.getId());
    }

    @Test
    public void loggedInUserGoesFromTheOfferStraightToTheChannel() throws Exception {
        login();
        MainActivity main = main();
        // A logged-in user's buy closes the offer and opens the channel dialog directly, with no
        // login step.
        waitFor(() -> shown(RMB2ActivityDialog.class) == 1);
        Dialog offer = dialog(RMB2ActivityDialog.class);
        RecyclerView books = (RecyclerView) offer.findViewById(R.id.book_list);
        idle(100);
        books.getChildAt(0).findViewById(R.id.bookView).performClick();
        offer.findViewById(R.id.buy).performClick();
        assertFalse(offer.isShowing());
        Dialog channel = dialog(PayChannelDialog.class);
        assertTrue(channel.isShowing());
        channel.findViewById(R.id.pay).performClick();
        ShadowActivity.IntentForResult pay = startedForResult(main, PayActivity.class);
        assertTrue(pay.intent.getStringExtra("pay_url").contains("token=" + Constant.getUserInfo().getToken()));
    }

    /**
     * Returns the first shown dialog whose class is exactly `type`, or fails the test.
     */
    private static Dialog dialog(Class<?> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getClass() == type) {
                return dialog;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    @Test
    public void failedPullOfAFullShelfStopsRefreshing() throws Exception {
        MainActivity main = main();
        waitFor(AppTest::allAnswered);
        List<String> before = titles();
        // The host is switched only after every start answer has been handled. The pull then
        // fails, and the refresh header must be back at 0 translation with the shelf unchanged.
        Api.setHost("http://127.0.0.1:1");
        pull(main);
        waitFor(AppTest::allAnswered);
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) main.mHomeFragment.getView().findViewById(R.id.twinklingRefreshLayout);
        assertEquals(0f, refresh.getChildAt(0).getTranslationY(), 0f);
        assertEquals(before, titles());
    }

    @Test
    public void emptyShelfAnswerKeepsTheLocalShelf() throws Exception {
        // 男频没有书：服务器的书架连推荐都是空的
        serveBooks(24, 0);
        // When the server's shelf and recommendations are both empty, the one local book stays
        // shown and stored, and the have-book flag is true.
        CollectionsManager.getInstance().add(Arrays.asList(book("1001", "长安雪落时", false)));
        main();
        waitFor(AppTest::allAnswered);
        assertEquals(Arrays.asList("长安雪落时"), titles());
        assertEquals(Arrays.asList("1001"), stored());
        assertTrue(Constant.BOOK_CASE_HAVE_BOOK);
    }
}
