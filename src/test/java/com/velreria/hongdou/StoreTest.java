/*
 * Checks the store tab's sections, channel switch and pull-to-refresh, the Selected tab's list,
 * reading and sign-in, the Mine tab's header when logged out, short you-may-like lists and failed
 * pulls. Tests start on MainActivity through main(), click tabs and buttons as a user does, and
 * read the started intents. The channel is kept in Constant.isWoMan and SharedPreferences, so
 * switching it changes what the store, the shelf and the Selected list load next.
 */
package com.velreria.hongdou;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.velreria.hongdou.activity.BookDetailsActivity;
import com.velreria.hongdou.activity.BooksClassifyActivity;
import com.velreria.hongdou.activity.LoginActivity;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.ReadActivity;
import com.velreria.hongdou.activity.SignActivity;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.fragment.BooksFragment;
import com.velreria.hongdou.fragment.MineFragment;
import com.velreria.hongdou.fragment.SelectedFragment;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 10 and 11 and the Mine tab's header with nobody logged in. */
public class StoreTest extends MainScreenTest {

    /**
     * Takes, not peeks, the next started intent, so repeated calls walk the launches in order.
     */
    private static String next(MainActivity main, Class<?> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Joins the act, id and name extras with spaces; a missing extra shows as null.
        return intent.getStringExtra("act") + " " + intent.getStringExtra("id") + " " + intent.getStringExtra("name");
    }

    private static String firstHotTitle(View store) {
        // Book name of the first hot book row; fails if the list has no child.
        return text(((ViewGroup) store.findViewById(R.id.hot_books_list)).getChildAt(0), R.id.book_name);
    }

    @Test
    public void storeShowsSevenSectionsSwitchesChannelAndReloadsOnPull() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_books).performClick();
        View store = tab(main, BooksFragment.class).getView();
        waitFor(() -> ((ViewGroup) store.findViewById(R.id.hot_books_list)).getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        // The six section headers must read in this order.
        for (int id : new int[]{R.id.zbtj_layout, R.id.hot_book, R.id.new_book, R.id.free_books, R.id.you_like, R.id.up_top}) {
            titles.add(text(store.findViewById(id), R.id.head_title_tv));
        }
        assertEquals("[主编推荐, 畅销榜, 新书榜, 限时免费, 猜你喜欢, 飙升榜]", titles.toString());
        assertTrue(((ViewPager) store.findViewById(R.id.zbtj_vp)).getAdapter().getCount() > 0);
        // The new books grid shows 3 books and the rising list 5.
        assertEquals(3, ((GridView) store.findViewById(R.id.new_books_rv)).getCount());
        assertTrue(((ViewGroup) store.findViewById(R.id.free_books_list)).getChildCount() > 0);
        assertEquals(5, ((ListView) store.findViewById(R.id.up_top_lv)).getCount());

        // 轮播：第一张是书，点开详情
        ViewPager banner = (ViewPager) ((ViewGroup) store.findViewById(R.id.banner)).getChildAt(0);
        // The banner's pager holds 4 pages.
        assertEquals(4, banner.getAdapter().getCount());
        for (int i = 0; i < banner.getChildCount(); i++) {
            // The child whose left edge matches the pager's scroll offset is the page on screen,
            // and clicking it must open BookDetailsActivity.
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).performClick();
            }
        }
        assertEquals(BookDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // 猜你喜欢：换一换，六本一组
        GridView like = (GridView) store.findViewById(R.id.you_like_gv);
        BookListItemBean firstLike = (BookListItemBean) like.getAdapter().getItem(0);
        // A change click must show a group of 6 that starts with a different book.
        store.findViewById(R.id.you_like).findViewById(R.id.right_tv).performClick();
        assertEquals(6, like.getCount());
        assertNotEquals(firstLike.getId(), ((BookListItemBean) like.getAdapter().getItem(0)).getId());

        // 切到女频：存下频道，书城与书架都换成女频
        String manHot = firstHotTitle(store);
        Recommend.RecommendBooks manShelf = Constant.getBookCaseEntityList().get(0);
        store.findViewById(R.id.sex_switch).performClick();
        idle(500);
        assertTrue(Constant.isWoMan);
        // PING_DAO now holds true; the false default means only a stored true passes.
        assertTrue(SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.PING_DAO, false));
        waitFor(() -> !firstHotTitle(store).equals(manHot) && !Constant.getBookCaseEntityList().isEmpty()
                && Constant.getBookCaseEntityList().get(0) != manShelf);
        assertNotEquals(manShelf.id, Constant.getBookCaseEntityList().get(0).id);
        store.findViewById(R.id.hot_book).findViewById(R.id.right_tv).performClick();
        // The sale list opened on the woman channel carries act bang, id 2 and the ranking's name.
        assertEquals("bang 2 畅销榜", next(main, BooksClassifyActivity.class));
        // 切回男频：用缓存
        store.findViewById(R.id.sex_switch).performClick();
        idle(500);
        // Back on the man channel, the first hot title is the earlier one again, without waiting.
        assertEquals(manHot, firstHotTitle(store));

        // 下拉刷新重新请求
        ((ViewGroup) store.findViewById(R.id.hot_books_list)).removeAllViews();
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) store.findViewById(R.id.twinklingRefreshLayout);
        refresh.startRefresh();
        waitFor(() -> ((ViewGroup) store.findViewById(R.id.hot_books_list)).getChildCount() > 0);
        // After the refresh the scroll view must be back at translation 0.
        assertEquals(0f, store.findViewById(R.id.scrollView).getTranslationY(), 0f);
    }

    @Test
    public void selectedListLoadsWhenShownOpensBooksAndSignsIn() throws Exception {
        MainActivity main = main();
        SelectedFragment selected = tab(main, SelectedFragment.class);
        ListView list = (ListView) selected.getView().findViewById(R.id.selected_list);
        main.findViewById(R.id.tab_selected).performClick();
        waitFor(() -> list.getCount() > 1);
        assertEquals("精选", text(selected.getView(), R.id.mid_title));
        // One header view, so the books start at position 1.
        assertEquals(1, list.getHeaderViewsCount());
        idle(100);

        // 点第一本书：从上次的位置读
        BookListItemBean first = (BookListItemBean) list.getItemAtPosition(1);
        // Clicks the first book, at position 1 after the header.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(first.getId(), ((Recommend.RecommendBooks) read.getSerializableExtra("recommendBooksBean")).id);
        // The reader gets that book with curryChapter -2; 0 would be the default if the extra were
        // missing.
        assertEquals(-2, read.getIntExtra("curryChapter", 0));

        // 签到：未登录先登录，登录后进签到页
        View sign = list.getChildAt(0).findViewById(R.id.sign);
        sign.performClick();
        next(main, LoginActivity.class);
        // Logged out, sign opens login; after login() it opens SignActivity.
        login();
        sign.performClick();
        next(main, SignActivity.class);

        // 换了频道，再显示时重新加载
        main.findViewById(R.id.tab_books).performClick();
        View store = tab(main, BooksFragment.class).getView();
        waitFor(() -> ((ViewGroup) store.findViewById(R.id.hot_books_list)).getChildCount() > 0);
        // Switching the channel in the store makes the Selected list reload when shown again, with
        // a different first book.
        store.findViewById(R.id.sex_switch).performClick();
        idle(500);
        main.findViewById(R.id.tab_selected).performClick();
        waitFor(() -> !((BookListItemBean) list.getItemAtPosition(1)).getId().equals(first.getId()));
    }

    @Test
    public void mineHeaderShowsTheLoggedOutUser() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_mine).performClick();
        View mine = tab(main, MineFragment.class).getView();
        // With nobody logged in the header shows the prompt, zero balances and no vip mark.
        assertEquals("我的", text(mine, R.id.mid_title));
        assertEquals("亲，先登录一下吧", text(mine, R.id.nickname));
        assertEquals("0 书币", text(mine, R.id.shubi));
        assertEquals("0 书券", text(mine, R.id.shujuan));
        assertEquals(View.GONE, mine.findViewById(R.id.vip).getVisibility());
        // The avatar opens login.
        mine.findViewById(R.id.avatar_iv).performClick();
        next(main, LoginActivity.class);
    }

    @Test
    public void shortYouMayLikeListsTurnThroughTheBooksThereAre() throws Exception {
        // Serves small catalogues: 10 man-channel books and 5 woman-channel ones, as the comments
        // below use them.
        serveBooks(5, 10);
        MainActivity main = main();
        main.findViewById(R.id.tab_books).performClick();
        View store = tab(main, BooksFragment.class).getView();
        GridView like = (GridView) store.findViewById(R.id.you_like_gv);
        waitFor(() -> like.getAdapter() != null);
        // 男频只有 10 本：先 6 本，换一换是其余 4 本，再换回前 6 本
        assertEquals(6, like.getCount());
        Object first = like.getAdapter().getItem(0);
        store.findViewById(R.id.you_like).findViewById(R.id.right_tv).performClick();
        assertEquals(4, like.getCount());
        store.findViewById(R.id.you_like).findViewById(R.id.right_tv).performClick();
        assertEquals(first, like.getAdapter().getItem(0));
        // 女频只有 5 本
        store.findViewById(R.id.sex_switch).performClick();
        // With 5 books every group holds all 5.
        waitFor(() -> like.getCount() == 5);
        store.findViewById(R.id.you_like).findViewById(R.id.right_tv).performClick();
        assertEquals(5, like.getCount());
    }

    @Test
    public void failedPullsOfSelectedAndStoreStopRefreshing() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.tab_selected).performClick();
        View selected = tab(main, SelectedFragment.class).getView();
        waitFor(() -> ((ListView) selected.findViewById(R.id.selected_list)).getCount() > 1);
        main.findViewById(R.id.tab_books).performClick();
        View store = tab(main, BooksFragment.class).getView();
        waitFor(() -> ((ViewGroup) store.findViewById(R.id.hot_books_list)).getChildCount() > 0);
        // 服务器不在了：下拉失败，刷新头收起
        Api.setHost("http://127.0.0.1:1");
        for (View page : new View[]{selected, store}) {
            TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) page.findViewById(R.id.twinklingRefreshLayout);
            refresh.startRefresh();
            // Once all requests are answered, the refresh header, child 0, must be back at
            // translation 0.
            waitFor(AppTest::allAnswered);
            assertEquals(0f, refresh.getChildAt(0).getTranslationY(), 0f);
        }
    }
}
