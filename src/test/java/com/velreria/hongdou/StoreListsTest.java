/*
 * Checks the store's list screens as reached from the store tab: category lists paged by 30,
 * shortcut and more lists, rankings, the ACache entries that keep categories and rankings per
 * channel, a short ranking row, and pull-to-refresh after a list ends on a full page. Each test
 * starts from store(), clicks what a user clicks, follows the started activity and waits for its
 * list to fill. Some tests rewrite the stub book server's data before the screens load, and
 * requested reads the log to show which pages were asked for.
 */
package com.velreria.hongdou;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velreria.hongdou.activity.BooksClassifyActivity;
import com.velreria.hongdou.activity.ClassifyActivity;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.TopActivity;
import com.velreria.hongdou.entity.BookListItemBean;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreListsTest extends StoreScreens {

    /**
     * Title of the BookListItemBean the list's adapter holds at position i; the cast fails if the
     * adapter holds another type.
     */
    private static String title(ListView lv, int i) {
        return ((BookListItemBean) lv.getAdapter().getItem(i)).getTitle();
    }

    @Test
    public void categoriesListBooksOfAClassOrTagPagedBy30() throws Exception {
        MainActivity main = store();
        main.findViewById(R.id.classification).performClick();
        ClassifyActivity classify = follow(main, ClassifyActivity.class);
        RecyclerView rv = classify.findViewById(R.id.recycle_view);
        // The categories screen is loaded once it lists 9 entries.
        waitFor(() -> rv.getAdapter().getItemCount() == 9);

        item(rv, 0).performClick();
        // peekNextStartedActivity reads the intent without taking it, so bookList can still follow
        // the same launch.
        assertEquals("都市", shadowOf(classify).peekNextStartedActivity().getStringExtra("name"));
        ListView lv = bookList(classify);
        // Pages hold 30 books: the first page shows 30, and scrolling to the end brings page 2,
        // making 32, so this class has 32 books.
        assertEquals(30, lv.getCount());
        scrollToEnd(lv);
        waitFor(() -> lv.getCount() == 32);
        scrollToEnd(lv);
        // Page 2 was asked for, and its 2 books, fewer than 30, end the list, so the second scroll
        // must not request p=3.
        assertTrue(requested("&act=class&id=11&p=2"));
        assertFalse(requested("&p=3"));

        item(rv, 6).performClick();
        assertEquals("修真", shadowOf(classify).peekNextStartedActivity().getStringExtra("name"));
        // Item 6's list fits on one page of 8 books.
        assertEquals(8, bookList(classify).getCount());
    }

    @Test
    public void storeShortcutsAndMoreOpenTheirLists() throws Exception {
        MainActivity main = store();
        main.findViewById(R.id.short_book).performClick();
        // The two shortcuts open lists of 6 and 4 books.
        assertEquals(6, bookList(main).getCount());
        main.findViewById(R.id.time_free).performClick();
        ListView free = bookList(main);
        assertEquals(4, free.getCount());

        // Each section's right_tv opens its full list; the first title tells which list came up.
        main.findViewById(R.id.hot_book).findViewById(R.id.right_tv).performClick();
        ListView sale = bookList(main);
        assertEquals("都市最强医圣", title(sale, 0));
        main.findViewById(R.id.new_book).findViewById(R.id.right_tv).performClick();
        ListView newest = bookList(main);
        assertEquals("三国之谋主", title(newest, 0));
        // row builds the row through the adapter, so the adapter's own click listener opens row
        // 1's book.
        row(newest, 1).performClick();
        // The details screen is followed from the list's own activity, which is the list view's
        // context.
        assertEquals("大明小书生", text(details((BooksClassifyActivity) newest.getContext()).getWindow().getDecorView(), R.id.book_name));
    }

    @Test
    public void rankingsOpenAListOrABook() throws Exception {
        MainActivity main = store();
        main.findViewById(R.id.top).performClick();
        TopActivity top = follow(main, TopActivity.class);
        RecyclerView rv = top.findViewById(R.id.top_linear_rv);
        // The rankings screen is loaded once it shows 4 rankings.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("飙升榜", text(item(rv, 0), R.id.title));

        // A ranking row's more button opens that ranking's full list, named after it.
        item(rv, 2).findViewById(R.id.more).performClick();
        assertEquals("完结榜", shadowOf(top).peekNextStartedActivity().getStringExtra("name"));
        assertEquals("都市兵王", title(bookList(top), 0));
        // A slot in a ranking row opens that book's details directly.
        item(rv, 0).findViewById(R.id.top_2).performClick();
        assertEquals("万古剑帝", text(details(top).getWindow().getDecorView(), R.id.book_name));
    }

    /** When ACache drops an entry: the first eight bytes of its file. */
    private static long expiry(String key) throws Exception {
        // The cache file is named by the key's String.hashCode under cacheDir/ACache; the first
        // long, read big-endian by DataInputStream, is the stored time.
        File file = new File(app().getCacheDir(), "ACache/" + key.hashCode());
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return in.readLong();
        }
    }

    @Test
    public void categoriesAndRankingsAreCachedPerChannelUntilTomorrow() throws Exception {
        MainActivity main = store();
        main.findViewById(R.id.classification).performClick();
        RecyclerView classes = follow(main, ClassifyActivity.class).findViewById(R.id.recycle_view);
        waitFor(() -> classes.getAdapter().getItemCount() == 9);
        main.findViewById(R.id.top).performClick();
        RecyclerView rankings = follow(main, TopActivity.class).findViewById(R.id.top_linear_rv);
        waitFor(() -> rankings.getAdapter().getItemCount() == 4);
        // Midnight starting tomorrow in the device's time zone, in epoch milliseconds; a list
        // loaded at 15:00 must expire at the next 00:00, within 2 seconds.
        long tomorrow = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertTrue(Math.abs(tomorrow - expiry("MAN_CLASSIFY")) < 2000);
        assertTrue(Math.abs(tomorrow - expiry("TOP_LIST_MAN")) < 2000);

        // 服务器不在了：男频仍从缓存打开，女频没有缓存
        Api.setHost("http://127.0.0.1:1");
        main.findViewById(R.id.classification).performClick();
        assertEquals(9, follow(main, ClassifyActivity.class).<RecyclerView>findViewById(R.id.recycle_view).getAdapter().getItemCount());
        main.findViewById(R.id.top).performClick();
        assertEquals(4, follow(main, TopActivity.class).<RecyclerView>findViewById(R.id.top_linear_rv).getAdapter().getItemCount());
        // The cache keys are per channel, so after the switch to the woman channel nothing is
        // cached.
        main.findViewById(R.id.sex_switch).performClick();
        waitFor(() -> Constant.isWoMan);
        main.findViewById(R.id.classification).performClick();
        ClassifyActivity woman = follow(main, ClassifyActivity.class);
        waitFor(() -> woman.mLoadTv.isShown());
        // The woman channel's categories show mLoadTv and stay empty.
        assertEquals(0, woman.<RecyclerView>findViewById(R.id.recycle_view).getAdapter().getItemCount());
        main.findViewById(R.id.top).performClick();
        TopActivity womanTop = follow(main, TopActivity.class);
        waitFor(() -> womanTop.mLoadTv.isShown());
    }

    /**
     * A catalogue whose man channel has six rankings, the last one 完结榜 with one book: scrolled to, its row
     * reuses the holder of a row that left the screen.
     */
    @Test
    public void aRankingShorterThanThreeShowsAndOpensOnlyItsBooks() throws Exception {
        // Rewrites the stub catalogue: the regex sets state from 1 to 0 on every man-channel book
        // whose id does not start with 1028, and the replace puts 完结榜 after two added rankings,
        // giving six man rankings with 完结榜 last.
        String data = new String(Files.readAllBytes(Paths.get("stubs/bookserver/books.json")), StandardCharsets.UTF_8)
                .replaceAll("(\"id\":\"(?!1028)\\d+\",\"sex\":1,[^\n]*\"state\":)\"1\"", "$1\"0\"")
                .replace("{\"id\":\"9\",\"sex\":1,\"name\":\"完结榜\",\"by\":\"end\"},{\"id\":\"11\",\"sex\":1,\"name\":\"新书榜\",\"by\":\"new\"}",
                        "{\"id\":\"11\",\"sex\":1,\"name\":\"新书榜\",\"by\":\"new\"},{\"id\":\"12\",\"sex\":1,\"name\":\"月票榜\",\"by\":\"sale\"},"
                                + "{\"id\":\"13\",\"sex\":1,\"name\":\"人气榜\",\"by\":\"up\"},{\"id\":\"9\",\"sex\":1,\"name\":\"完结榜\",\"by\":\"end\"}");
        // The rewritten catalogue is served before store() so the screens load it.
        serve(data);

        MainActivity main = store();
        main.findViewById(R.id.top).performClick();
        TopActivity top = follow(main, TopActivity.class);
        RecyclerView rv = top.findViewById(R.id.top_linear_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 6);
        // swiped down to the end as a user does
        waitFor(() -> {
            rv.scrollBy(0, 100);
            return !rv.canScrollVertically(1);
        });
        // The last ranking has one book, so its second and third slots must show empty text and
        // not a book left from the reused holder.
        View finished = rv.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("完结榜", text(finished, R.id.title));
        assertEquals("都市兵王", text(finished, R.id.top_1));
        assertEquals("", text(finished, R.id.top_2));
        assertEquals("", text(finished, R.id.top_3));

        // Clicks on the empty slots must start nothing; only top_1 opens its book.
        finished.findViewById(R.id.top_2).performClick();
        finished.findViewById(R.id.top_3).performClick();
        assertNull(shadowOf(top).peekNextStartedActivity());
        finished.findViewById(R.id.top_1).performClick();
        assertEquals("都市兵王", text(details(top).getWindow().getDecorView(), R.id.book_name));
    }

    /** A finger pulling the list down from its top, through its window. */
    private static void pullDown(View list) {
        // Touches 20 px below the list's top in window coordinates, moves down 60 px every 20 ms
        // five times, 300 px in all, and lifts at 120 ms; the root view gets the events, so
        // parents such as a refresh layout can intercept them.
        int[] xy = new int[2];
        list.getLocationInWindow(xy);
        float x = xy[0] + list.getWidth() / 2f;
        float y = xy[1] + 20;
        long now = SystemClock.uptimeMillis();
        View root = list.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y + 60 * i, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, y + 300, 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aListEndingOnAFullPageCanStillBePulledToRefresh() throws Exception {
        // 都市 (class 11) and 热血 (tag 201) hold exactly 30 books: their second page is empty
        List<Object> books = serverBooks();
        // city gathers every book of class 11; dropping all past the first 30 leaves the class
        // exactly 30, and subList needs at least 30 to be there.
        List<Object> city = new ArrayList<>();
        List<Object> hot = new ArrayList<>();
        for (Object b : books) {
            if ("11".equals(ReflectionHelpers.getField(b, "cls"))) {
                city.add(b);
            }
        }
        books.removeAll(city.subList(30, city.size()));
        // Counts books already tagged 201, then tags untagged ones until 30 carry the tag,
        // collecting every tagged book into hot.
        int tagged = 0;
        for (Object b : books) {
            tagged += ((List<String>) ReflectionHelpers.getField(b, "tags")).contains("201") ? 1 : 0;
        }
        for (Object b : books) {
            List<String> tags = ReflectionHelpers.getField(b, "tags");
            if (!tags.contains("201") && tagged < 30) {
                tags.add("201");
                tagged++;
            }
            if (tags.contains("201")) {
                hot.add(b);
            }
        }
        MainActivity main = store();
        main.findViewById(R.id.classification).performClick();
        ClassifyActivity classify = follow(main, ClassifyActivity.class);
        RecyclerView rv = classify.findViewById(R.id.recycle_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 9);
        // Items 0 and 4 open the two lists set up above; each shows one full page of 30.
        for (int i : new int[]{0, 4}) {
            item(rv, i).performClick();
            ListView lv = bookList(classify);
            assertEquals(30, lv.getCount());
            // Scrolling to the end asks for the second page, which is empty; the test then waits
            // until allAnswered holds.
            scrollToEnd(lv);
            waitFor(() -> allAnswered());
            // the list loses a book on the server; a pull from the top shows the list as it is now
            if (i == 0) {
                // For the class list, a class-11 book without tag 201 is removed, so the tag list
                // keeps its 30; for the tag list, one book just loses the tag.
                city.removeAll(hot);
                books.remove(city.get(0));
            } else {
                ((List<String>) ReflectionHelpers.getField(hot.get(0), "tags")).remove("201");
            }
            // Back at the top, a pull must reload from the start and show 29, one fewer than
            // before.
            lv.setSelection(0);
            waitFor(() -> !lv.canScrollVertically(-1));
            pullDown(lv);
            waitFor(() -> allAnswered());
            assertEquals(29, lv.getCount());
        }
    }
}
