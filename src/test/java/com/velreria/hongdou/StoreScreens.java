/*
 * Shared steps for tests that reach the store's screens from MainActivity: opening the store tab,
 * following to a book list or the details screen and waiting for its content, getting rows of a
 * ListView or RecyclerView, scrolling to the end, tapping, and searching the log for requests.
 * Each helper waits on a condition the user could see before it returns, so callers can assert on
 * loaded data at once.
 */
package com.velreria.hongdou;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velreria.hongdou.activity.BookDetailsActivity;
import com.velreria.hongdou.activity.BooksClassifyActivity;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.utils.SharedPreferencesUtil;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The store's screens, reached as users reach them: MainActivity's store tab (2). */
public abstract class StoreScreens extends AppTest {

    /** Starts the app on MainActivity and opens the store tab once its sections have arrived. */
    protected static MainActivity store() throws Exception {
        // Marks the channel as already chosen before the start, so the channel choice is not in
        // the way.
        SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX, true);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_books).performClick();
        // The store counts as loaded once its hot books list has a child.
        waitFor(() -> ((ViewGroup) main.findViewById(R.id.hot_books_list)).getChildCount() > 0);
        return main;
    }

    /** Follows to the details screen and waits for the book to show. */
    protected static BookDetailsActivity details(Activity from) throws Exception {
        BookDetailsActivity d = follow(from, BookDetailsActivity.class);
        // The book has arrived once book_name shows text.
        waitFor(() -> !text(d.getWindow().getDecorView(), R.id.book_name).isEmpty());
        return d;
    }

    /** Follows to a book list and waits for its first page. */
    protected static ListView bookList(Activity from) throws Exception {
        BooksClassifyActivity a = follow(from, BooksClassifyActivity.class);
        ListView lv = a.findViewById(R.id.books_lv);
        waitFor(() -> lv.getCount() > 0);
        return lv;
    }

    /** The row view the list's adapter draws at a position (with the adapter's own click listeners). */
    protected static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row, independent of what the list has
        // laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Scrolls the item into view and returns it. */
    protected static View item(RecyclerView rv, int position) throws Exception {
        // scrollToPosition only asks for a layout; the holder exists only after a later pass binds
        // it, hence the wait.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls a list to its end, as a user does, and lets a few frames run. */
    protected static void scrollToEnd(ListView lv) throws Exception {
        // The list must first be longer than its window, so reaching the end is a real scroll.
        waitFor(() -> lv.canScrollVertically(1));
        lv.setSelection(lv.getCount() - 1);
        waitFor(() -> !lv.canScrollVertically(1));
        // 200 ms of looper time lets the scroll's posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Whether the app logged a request containing this part. */
    protected static boolean requested(String part) {
        // Scans every ShadowLog entry and skips those with a null message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** A finger's tap on the middle of a view, through its window. */
    protected static void tap(View v) {
        // Down and up at the view's centre, 50 ms apart, go through the root so normal dispatch
        // finds the view.
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f;
        float y = xy[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View posts its click, so 100 ms of idle lets it run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
