/*
 * Robolectric tests drive the search screen opened from the store's books tab: hot words, typed
 * suggestions, the empty-result text, paged results, search history kept in the database, and back
 * navigation. Each test builds a MainActivity through store(), opens search through search(), and
 * types through type(). It then waits with waitFor on a view state or on allAnswered() before
 * asserting, because lists fill only when the server answers. onTop() reports which of the stacked
 * views in the result frame is visible. Tests use it to tell suggestions, results, the empty text
 * and the home content apart.
 */
package com.velreria.hongdou;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.SearchActivity;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.fragment.BooksFragment;
import com.velreria.hongdou.utils.DataBaseHelper;
import com.velreria.hongdou.utils.SQLUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends StoreScreens {

    @Before
    public void newDatabaseHelper() {
        // DataBaseHelper keeps one helper for the process; each test is a new app with its own files.
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "mDBOpenHelper", null);
    }

    /** Opens search from the store's title bar. */
    private static SearchActivity search(MainActivity main) throws Exception {
        // Every attached fragment is checked, and only the BooksFragment's right_iv is clicked. If
        // no BooksFragment is attached, nothing is clicked before follow is called.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BooksFragment) {
                f.getView().findViewById(R.id.right_iv).performClick();
            }
        }
        // follow yields the SearchActivity started by that click, typed as SearchActivity.
        return follow(main, SearchActivity.class);
    }

    /** Types the words and waits for that many suggestions. */
    private static void type(SearchActivity s, String words, int suggested) throws Exception {
        ((EditText) s.findViewById(R.id.search_et)).setText(words);
        // Setting the text fires a suggestion request that fills this list later, so both
        // visibility and the exact count are awaited. Passing 0 waits for a visible but empty
        // list, as with 无此书.
        ListView suggestions = s.findViewById(R.id.hot_search_lv);
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getCount() == suggested);
    }

    /** What the screen shows under the search bar: the last shown of the frame's stacked, opaque views. */
    private static int onTop(SearchActivity s) {
        // The suggestion list's parent holds the overlapping suggestions, results, empty text and
        // home content. The child with the highest index among the visible ones is drawn last, so
        // the loop walks from the end.
        ViewGroup frame = (ViewGroup) s.findViewById(R.id.hot_search_lv).getParent();
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                return frame.getChildAt(i).getId();
            }
        }
        // Reached only when every child of the frame is hidden.
        return View.NO_ID;
    }

    /**
     * The adapter row is cast to BookListItemBean, so a list whose adapter holds other items would
     * throw ClassCastException.
     */
    private static String title(ListView lv, int i) {
        return ((BookListItemBean) lv.getAdapter().getItem(i)).getTitle();
    }

    @Test
    public void searchShowsHotWordsSuggestionsAndPagedResults() throws Exception {
        MainActivity main = store();
        SearchActivity s = search(main);
        ViewGroup hot = s.findViewById(R.id.hot_search);
        // Hot words arrive as 10 children of hot_search. change_other swaps the batch in place, so
        // the count stays 10 while the first word changes.
        waitFor(() -> hot.getChildCount() == 10);
        String first = text(hot.getChildAt(0), R.id.hot_search_tv);
        s.findViewById(R.id.change_other).performClick();
        assertEquals(10, hot.getChildCount());
        // Clicking a hot word opens the details screen, whose book_name must equal the word's own
        // text.
        TextView word = hot.getChildAt(3).findViewById(R.id.hot_search_tv);
        assertNotEquals(first, text(hot.getChildAt(0), R.id.hot_search_tv));
        word.performClick();
        assertEquals(word.getText().toString(), text(details(s).getWindow().getDecorView(), R.id.book_name));

        // 搜索框空着；没有结果
        s.findViewById(R.id.search_tv).performClick();
        assertEquals("请先输入搜索内容", ShadowToast.getTextOfLatestToast());
        // A query that matches nothing waits for zero suggestions, then searches and waits for the
        // empty view.
        type(s, "无此书", 0);
        s.findViewById(R.id.search_tv).performClick();
        waitFor(() -> s.findViewById(R.id.empty).isShown());

        // 输入时的联想词，点一个就搜它
        type(s, "铁衣", 8);
        ListView suggestions = s.findViewById(R.id.hot_search_lv);
        assertEquals(8, suggestions.getCount());
        // Row 1's text is read from a view built straight from the adapter, so it doesn't depend
        // on which rows the ListView has laid out. Tapping that row must search it, and the book
        // becomes the first result.
        String chosen = text(suggestions.getAdapter().getView(1, null, suggestions), R.id.hot_word);
        suggestions.performItemClick(null, 1, 0);
        ListView books = s.findViewById(R.id.books_lv);
        waitFor(() -> books.isShown() && !s.findViewById(R.id.empty).isShown());
        assertEquals(chosen, title(books, 0));

        // 每页 30 本，不满 30 本的一页是最后一页
        type(s, "都", 10);
        s.findViewById(R.id.search_tv).performClick();
        // 30 rows is one full page. getChildCount() > 0 makes sure rows are laid out before child
        // 0 is tapped.
        waitFor(() -> books.getCount() == 30 && books.getChildCount() > 0);
        tap(books.getChildAt(0));
        assertEquals("都市最强医圣", text(details(s).getWindow().getDecorView(), R.id.book_name));
        // The first scroll to the end loads page 2, which holds only 2 rows (30 + 2 = 32). Fewer
        // than 30 rows marks the last page, so the second scroll must not ask for another.
        scrollToEnd(books);
        waitFor(() -> books.getCount() == 32);
        scrollToEnd(books);
        // The page-2 request for the typed query was sent, and no page-3 request ever was.
        assertTrue(requested("&k=%E9%83%BD&p=2"));
        assertFalse(requested("&p=3"));
    }

    @Test
    public void suggestionsAndTheEmptyTextShowAboveOldResults() throws Exception {
        SearchActivity s = search(store());
        type(s, "温酒", 4);
        s.findViewById(R.id.search_tv).performClick();
        // After searching 温酒 its 4 results are on top. Typing 夏 must raise the suggestion list
        // above them; the same must hold above the empty text.
        waitFor(() -> onTop(s) == R.id.twinklingRefreshLayout);
        assertEquals(4, ((ListView) s.findViewById(R.id.books_lv)).getCount());
        type(s, "夏", 5);
        assertEquals(R.id.hot_search_lv, onTop(s));

        type(s, "无此书", 0);
        s.findViewById(R.id.search_tv).performClick();
        waitFor(() -> onTop(s) == R.id.empty);
        type(s, "夏", 5);
        assertEquals(R.id.hot_search_lv, onTop(s));
    }

    @Test
    public void aTappedSuggestionOrHistoryRowShowsItsResultsNotTheSuggestions() throws Exception {
        SearchActivity s = search(store());
        ListView suggestions = s.findViewById(R.id.hot_search_lv);
        ListView books = s.findViewById(R.id.books_lv);
        // the tap's own suggestion request and its search run at once: whichever answers last
        for (int i = 0; i < 10; i++) {
            type(s, "剑", 2);
            // Picks whichever of the two suggestions for 剑 reads 御剑九霄, because the order of the
            // two rows is not fixed.
            int row = "御剑九霄".equals(text(suggestions.getAdapter().getView(0, null, suggestions), R.id.hot_word)) ? 0 : 1;
            suggestions.performItemClick(null, row, 0);
            waitFor(() -> allAnswered() && books.getCount() == 1);
            assertEquals(R.id.twinklingRefreshLayout, onTop(s));
            assertEquals("御剑九霄", title(books, 0));
        }
        // Back returns to the history list. Row 0 is the newest search, and tapping it must
        // likewise end with the results on top.
        s.onBackPressed();
        ((ListView) s.findViewById(R.id.history_lv)).performItemClick(null, 0, 0);
        waitFor(() -> allAnswered());
        assertEquals(R.id.twinklingRefreshLayout, onTop(s));
    }

    @Test
    public void backOnTheEmptyTextBringsBackHotWordsThenLeaves() throws Exception {
        SearchActivity s = search(store());
        ((EditText) s.findViewById(R.id.search_et)).setText("查无此书名");
        s.findViewById(R.id.search_tv).performClick();
        waitFor(() -> onTop(s) == R.id.empty);
        // The first back from the empty text clears the box and shows the home content with
        // history, keeping the activity open. Only the second back finishes it.
        s.onBackPressed();
        assertEquals("", ((EditText) s.findViewById(R.id.search_et)).getText().toString());
        assertEquals(R.id.content_view, onTop(s));
        assertTrue(s.findViewById(R.id.history_layout).isShown());
        assertFalse(s.isFinishing());
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

    @Test
    public void historyKeepsNewestFirstMovesATappedOneUpAndClears() throws Exception {
        MainActivity main = store();
        SearchActivity s = search(main);
        // Each search is awaited until its words are stored, so the three rows are written in a
        // known order, including the query with no results.
        for (String words : new String[]{"江小舟", "北冥", "无此书"}) {
            ((EditText) s.findViewById(R.id.search_et)).setText(words);
            s.findViewById(R.id.search_tv).performClick();
            waitFor(() -> SQLUtils.selectHistory().contains(words));
        }
        ListView history = s.findViewById(R.id.history_lv);
        assertEquals(Arrays.asList("无此书", "北冥", "江小舟"), SQLUtils.selectHistory());
        assertEquals("无此书", text(row(history, 0), R.id.history_tv));
        // 再搜一次不会重复
        s.findViewById(R.id.search_tv).performClick();
        waitFor(() -> s.findViewById(R.id.twinklingRefreshLayout).isShown());
        assertEquals(3, history.getCount());

        s.onBackPressed();
        assertTrue(history.isShown());
        // Position 2 is the oldest entry, 江小舟. Tapping it moves it to the front while the others
        // keep their order, and its search returns 8 books.
        history.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList("江小舟", "无此书", "北冥"), SQLUtils.selectHistory());
        assertEquals("江小舟", text(row(history, 0), R.id.history_tv));
        ListView books = s.findViewById(R.id.books_lv);
        waitFor(() -> books.isShown() && books.getCount() == 8);

        // 历史在数据库里：再打开搜索还在；清空后都没了
        s.finish();
        SearchActivity again = search(main);
        ListView kept = again.findViewById(R.id.history_lv);
        assertEquals(3, kept.getCount());
        again.findViewById(R.id.clean_history).performClick();
        assertFalse(again.findViewById(R.id.history_layout).isShown());
        assertTrue(SQLUtils.selectHistory().isEmpty());
        assertFalse(search(main).findViewById(R.id.history_layout).isShown());
    }

    /** Searches 都 and reads both its pages: 30 rows, then 32. */
    private static void pagedSearch(SearchActivity s, ListView books) throws Exception {
        type(s, "都", 10);
        s.findViewById(R.id.search_tv).performClick();
        waitFor(() -> books.getCount() == 30 && books.getChildCount() > 0);
        scrollToEnd(books);
        waitFor(() -> books.getCount() == 32);
    }

    @Test
    public void aTappedSuggestionOrHistoryRowShowsItsFirstPageAfterAPagedSearch() throws Exception {
        SearchActivity s = search(store());
        ListView suggestions = s.findViewById(R.id.hot_search_lv);
        ListView books = s.findViewById(R.id.books_lv);
        type(s, "铁衣", 8);
        // The suggestion is captured before pagedSearch, because that helper types 都 and replaces
        // the list.
        String chosen = text(suggestions.getAdapter().getView(1, null, suggestions), R.id.hot_word);

        pagedSearch(s, books);
        type(s, "铁衣", 8);
        // The tapped suggestion's results must start with the chosen title. That shows they are a
        // fresh first page, not rows appended after the earlier 32.
        suggestions.performItemClick(null, 1, 0);
        waitFor(() -> allAnswered());
        assertTrue(books.isShown());
        assertEquals(chosen, title(books, 0));

        pagedSearch(s, books);
        s.onBackPressed();
        ((ListView) s.findViewById(R.id.history_lv)).performItemClick(null, SQLUtils.selectHistory().indexOf(chosen), 0);
        waitFor(() -> allAnswered());
        assertTrue(books.isShown());
        assertEquals(chosen, title(books, 0));
    }

    @Test
    public void aLoadMoreThatFailsEndsAndAsksForTheSamePageAgain() throws Exception {
        SearchActivity s = search(store());
        ListView books = s.findViewById(R.id.books_lv);
        type(s, "都", 10);
        s.findViewById(R.id.search_tv).performClick();
        waitFor(() -> books.getCount() == 30 && books.getChildCount() > 0);
        // no network while the second page is asked for
        Api.setHost("http://127.0.0.1:1");
        scrollToEnd(books);
        waitFor(() -> allAnswered());
        // Restoring the host and scrolling back up and down again asks for page 2 anew. Reaching
        // 32 rows with no page-3 request shows the failed page was not skipped.
        Api.setHost("http://127.0.0.1:" + mServer.getPort());
        books.setSelection(0);
        scrollToEnd(books);
        waitFor(() -> allAnswered());
        assertEquals(32, books.getCount());
        assertFalse(requested("&p=3"));
    }

    @Test
    public void noHotWordsLeaveTheSearchScreenWorking() throws Exception {
        MainActivity main = store();
        // a catalogue without books has no hot words
        serverBooks().clear();
        SearchActivity s = search(main);
        waitFor(() -> allAnswered());
        assertEquals(0, ((ViewGroup) s.findViewById(R.id.hot_search)).getChildCount());
        assertFalse(s.findViewById(R.id.change_other).isEnabled());
        ((EditText) s.findViewById(R.id.search_et)).setText("北冥");
        s.findViewById(R.id.search_tv).performClick();
        waitFor(() -> s.findViewById(R.id.empty).isShown());
    }
}
