/*
 * Shared helpers for the start and main-screen tests, built on AppTest. They start MainActivity on
 * a filled shelf, find its fragments, pick out an activity started for a result, advance the main
 * looper in small steps and fill the book server with a chosen part of books.json.
 */
package com.velreria.hongdou;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the start and main-screen tests. */
public abstract class MainScreenTest extends AppTest {

    /** Starts MainActivity from the launcher as a returning user and waits for the shelf. */
    static MainActivity main() throws Exception {
        SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX, true);
        MainActivity main = start(MainActivity.class);
        // The wait needs at least two drawn children on the shelf, so a shelf with a single item
        // would time out.
        waitFor(() -> shelf(main).getChildCount() > 1);
        return main;
    }

    static RecyclerView shelf(MainActivity main) {
        return (RecyclerView) main.mHomeFragment.getView().findViewById(R.id.my_book);
    }

    static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // Returns the first attached fragment of the type, and fails with the type's simple name
        // when none is attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The activity started for a result of the given class (waits for it; earlier starts are skipped). */
    static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) throws Exception {
        // A one-slot array carries the match out of the lambda, which cannot assign a local
        // variable.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // Each pass drains the queue: non-matching starts are consumed and dropped, so a later
            // call cannot find them.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (type.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the clock in steps of 50 ms (an animation started by one step runs in the next ones). */
    static void idle(long millis) {
        // Idles at most 50 ms at a time so that work posted in one step runs in the next;
        // idle(120) runs 50, 50 and then 20 ms.
        for (long step = 0; step < millis; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - step)));
        }
    }

    /** A fresh server stand-in whose catalogue holds only the first books of each channel of books.json. */
    void serveBooks(int woman, int man) throws Exception {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                new FileInputStream("stubs/bookserver/books.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray books = new JsonArray();
        // left[0] counts the woman channel's books and left[1] the man channel's, indexed by each
        // book's sex field, which must therefore be 0 or 1. serveBooks(2, 1) keeps the first two
        // books with sex 0 and the first with sex 1, in file order.
        int[] left = {woman, man};
        for (JsonElement book : data.getAsJsonArray("books")) {
            // The post-decrement lowers the count even when it is already zero; this is harmless,
            // since only a count above zero admits a book.
            if (left[book.getAsJsonObject().get("sex").getAsInt()]-- > 0) {
                books.add(book);
            }
        }
        data.add("books", books);
        serve(data.toString());
    }
}
