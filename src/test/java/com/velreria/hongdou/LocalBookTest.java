/*
 * Drives the local TXT import end to end under Robolectric. An in-memory SQLite provider,
 * registered under the media authority, answers the import screen's file query, and file() both
 * writes a real file to external storage and adds its row there. Each test writes its files first,
 * starts MainActivity as a returning user, opens the import screen through the shelf's add popup
 * and waits for its scan thread and list. Ticked rows go onto the shelf, the result MainActivity
 * waits for is answered by hand, and the shelf's first book is followed into ReadActivity.
 */
package com.velreria.hongdou;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Process;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.velreria.hongdou.activity.BookDetailsActivity;
import com.velreria.hongdou.activity.LocalBookActivity;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.ReadActivity;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.read.manager.CollectionsManager;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.views.AddPopupWindowView;
import com.velreria.hongdou.views.SystemSettingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: import local TXT books from the shelf's "+", and the reader opening them (with its screen-timeout prompt). */
public class LocalBookTest extends AppTest {

    /** The device's media index: the files table that MediaStore serves at content://media/external/file. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Static so that file() can insert rows directly. Each test's setupContentProvider call
         * replaces it through onCreate, and closeMedia closes it after the test.
         */
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) gives a database held only in memory, so no rows carry
            // over once it is closed.
            db = SQLiteDatabase.create(null);
            // Only the three columns file() fills: the row id, the absolute path in _data and the
            // byte length in _size.
            db.execSQL("create table files (_id integer primary key, _data text, _size integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Hands the caller's projection, selection, arguments and order straight to SQL on the
            // files table, whatever the URI, so the import screen's own filter runs unchanged
            // against the rows file() added.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes through the resolver do nothing: insert returns null and delete and update report
         * zero rows, so the table holds only what file() puts in it.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void media() {
        Robolectric.setupContentProvider(MediaFiles.class, "media");
    }

    /** Writes a text file of about `size` bytes on the device's storage and indexes it as the media scanner does. */
    private static void file(String path, int size) throws Exception {
        // Paths are relative to external storage, e.g. Download/三体.txt; parent folders are created
        // so that nested folders such as Android/data/... work too.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        // Two headings of the form 第N章 followed by a space make the book's two chapters: the first
        // half is filler under heading 1 and the rest under heading 2.
        StringBuilder text = new StringBuilder("第1章 开始\n");
        // Sizes are counted in UTF-8 bytes, not chars, since each Chinese character takes three
        // bytes. For 12 * 1024 this loop stops at the first line that reaches 6144 bytes.
        while (text.toString().getBytes("UTF-8").length < size / 2) {
            text.append("天色渐晚，山路上只剩他一个人。\n");
        }
        text.append("第2章 夜行\n");
        while (text.toString().getBytes("UTF-8").length < size) {
            text.append("月光照着前面的路。\n");
        }
        FileOutputStream out = new FileOutputStream(f);
        // Only the first size bytes are written, so the file is exactly size long even if the last
        // line, or a character, is cut. The loops above always build at least size bytes, so the
        // range never runs past the array.
        out.write(text.toString().getBytes("UTF-8"), 0, size);
        out.close();
        ContentValues row = new ContentValues();
        row.put("_data", f.getPath());
        // _size is read from the written file, so it equals size, e.g. 5121 for 5 * 1024 + 1.
        row.put("_size", f.length());
        MediaFiles.db.insert("files", null, row);
    }

    /** The shelf's "+" → 本地导入, then the scan. */
    private static LocalBookActivity openImport(MainActivity main) throws Exception {
        // The add popup must be shown before its local_input row can be clicked; only the latest
        // popup window is looked at.
        main.findViewById(R.id.tvAddMark).performClick();
        AddPopupWindowView popup = (AddPopupWindowView) shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.local_input).performClick();
        LocalBookActivity local = follow(main, LocalBookActivity.class);
        // the scan runs on its own thread, then posts the files it found to the list, whose rows are drawn next
        Field scan = LocalBookActivity.class.getDeclaredField("mThread");
        // mThread is private, so reflection reaches it. Joining it ensures the scan has finished
        // before the list is checked, and the wait below then lets the posted rows be drawn.
        scan.setAccessible(true);
        ((Thread) scan.get(local)).join();
        waitFor(() -> list(local).getChildCount() > 0);
        return local;
    }

    private static ListView list(Activity local) {
        return (ListView) local.findViewById(R.id.local_lv);
    }

    /** The titles of the list's rows. */
    private static List<String> rows(Activity local) throws Exception {
        ListView lv = list(local);
        waitFor(() -> true);
        List<String> titles = new ArrayList<>();
        // Rows come from the adapter rather than the drawn children, so rows scrolled off screen
        // are listed too, in adapter order.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            titles.add(text(lv.getAdapter().getView(i, null, lv), R.id.title_tv));
        }
        return titles;
    }

    private static void tick(Activity local, String title) throws Exception {
        ListView lv = list(local);
        // Only drawn rows are searched, because the click must go to the row's own
        // item_root_layout view; a title not on screen fails with "no row".
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (text(row, R.id.title_tv).equals(title)) {
                row.findViewById(R.id.item_root_layout).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static MainActivity main() throws Exception {
        // Marks the sex choice as made so MainActivity opens as for a returning user; the wait
        // then needs the shelf list filled by its first load.
        SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX, true);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> !Constant.getBookCaseEntityList().isEmpty());
        return main;
    }

    /** Ticks the titles in the import list, puts them in and returns to the shelf. */
    private static void putIn(MainActivity main, String... titles) throws Exception {
        LocalBookActivity local = openImport(main);
        for (String title : titles) {
            tick(local, title);
        }
        // put_in finishes the import screen at once, as the assert after it checks.
        local.findViewById(R.id.put_in).performClick();
        assertTrue(local.isFinishing());
        // MainActivity started the import for a result; handing back RESULT_CANCELED consumes that
        // pending start and delivers the result to the shelf.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    }

    /** Taps the first book of the shelf and follows the opening cover into the reader. */
    private static ReadActivity openFirst(MainActivity main) throws Exception {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.my_book);
        waitFor(() -> grid.getChildCount() > 0);
        // The tap goes to the first tile's bookView; the reader is started only later, hence the
        // wait for a started intent.
        grid.getChildAt(0).findViewById(R.id.bookView).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ReadActivity read = follow(main, ReadActivity.class);
        waitFor(() -> ((ListView) read.findViewById(R.id.chapter_lv)).getAdapter() != null);
        return read;
    }

    /** The last write-settings prompt shown. */
    private static SystemSettingDialog askDialog() {
        // Walks every dialog shown so far and keeps the last SystemSettingDialog. It returns null
        // if none was shown, and the same object again if no newer prompt has appeared.
        SystemSettingDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SystemSettingDialog) {
                last = (SystemSettingDialog) d;
            }
        }
        return last;
    }

    @After
    public void closeMedia() {
        MediaFiles.db.close();
    }

    @Test
    public void importedBooksLandOnTheShelfAndOpenInTheReader() throws Exception {
        file("Download/三体.txt", 12 * 1024);
        file("Books/凡人修仙传.txt", 9 * 1024);
        MainActivity main = main();
        LocalBookActivity local = openImport(main);
        // Both books pass the filter; the list shows 三体 first, while the shelf below lists them
        // the other way round.
        assertEquals("[三体.txt, 凡人修仙传.txt]", rows(local).toString());
        tick(local, "三体.txt");
        tick(local, "凡人修仙传.txt");
        // The put-in button counts the ticked rows, here two.
        assertEquals("导入书架(2)", text(local.getWindow().getDecorView(), R.id.put_in));
        local.findViewById(R.id.put_in).performClick();
        assertEquals("导入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(local.isFinishing());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        List<String> shelf = new ArrayList<>();
        for (Recommend.RecommendBooks b : Constant.getBookCaseEntityList()) {
            shelf.add(b.title);
        }
        // The shelf holds exactly the two imported books, named by title, and both are recorded as
        // collections.
        assertEquals("[凡人修仙传.txt, 三体.txt]", shelf.toString());
        assertEquals(2, CollectionsManager.getInstance().getCollectionList().size());

        // openFirst therefore opens 凡人修仙传, the first tile.
        ReadActivity read = openFirst(main);
        assertEquals("凡人修仙传.txt", text(read.getWindow().getDecorView(), R.id.tvBookReadTocTitle));
        // the file's two chapter headings make its table of contents
        assertEquals(2, ((ListView) read.findViewById(R.id.chapter_lv)).getAdapter().getCount());
    }

    @Test
    public void aBookAddedFromItsDetailsJoinsTheImportedOnes() throws Exception {
        file("Download/三体.txt", 12 * 1024);
        MainActivity main = main();
        // The shelf starts with the imported book only, so the book added from details must join
        // it rather than replace it.
        putIn(main, "三体.txt");
        Intent intent = new Intent(app(), BookDetailsActivity.class).putExtra("book_id", "1001");
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.book_name).length() > 0);
        details.findViewById(R.id.add_book_case).performClick();
        List<String> shelf = new ArrayList<>();
        for (Recommend.RecommendBooks b : Constant.getBookCaseEntityList()) {
            // Local books carry isFromSD and are named by title, online ones by id, so the order
            // shows the new book placed first.
            shelf.add(b.isFromSD ? b.title : b.id);
        }
        assertEquals("[1001, 三体.txt]", shelf.toString());
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.my_book);
        // MainActivity's grid must pick up the change without being reopened; the wait fails
        // unless its adapter reaches three items.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void importListsOnlyTxtFilesAboveFiveKilobytes() throws Exception {
        // Six files probe the filter. At 1024 bytes and at exactly 5 * 1024 a file is too small; 5
        // * 1024 + 1 is the smallest size accepted. The cache file sits in another app's folder,
        // and the PDF is large but not TXT.
        file("Download/三体.txt", 12 * 1024);
        file("Books/短篇.txt", 1024);
        file("Books/正好.txt", 5 * 1024);
        file("Books/大于.txt", 5 * 1024 + 1);
        file("Android/data/com.other/cache/缓存.txt", 8 * 1024);
        file("Download/说明.pdf", 20 * 1024);
        MainActivity main = main();
        LocalBookActivity local = openImport(main);
        // apps' own folders are left out of the first list
        assertEquals("[三体.txt, 大于.txt]", rows(local).toString());

        // Opening the search shows search_et; text typed there filters the rows by title at once.
        local.findViewById(R.id.search).performClick();
        EditText search = (EditText) local.findViewById(R.id.search_et);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("缓存");
        // The search reaches the cache file that the first list left out.
        assertEquals("[缓存.txt]", rows(local).toString());
        search.setText("天龙");
        assertEquals("[]", rows(local).toString());
        // an empty search shows every file found
        search.setText("  ");
        assertEquals("[三体.txt, 大于.txt, 缓存.txt]", rows(local).toString());
        // back closes the search first
        local.onBackPressed();
        assertFalse(local.isFinishing());
        // With the search open, back only hides the search and leaves the activity running.
        assertEquals(View.GONE, search.getVisibility());

        tick(local, "大于.txt");
        // Ticking any row shows the bottom bar; cancel hides it and clears the ticks.
        assertEquals(View.VISIBLE, local.findViewById(R.id.bottom_layout).getVisibility());
        local.findViewById(R.id.cancel).performClick();
        assertEquals(View.GONE, local.findViewById(R.id.bottom_layout).getVisibility());
        // Row 1 is 大于.txt. A fresh view from the adapter shows its box unticked, so the tick was
        // cleared in the data and not only in the drawn row.
        assertFalse(((CheckBox) list(local).getAdapter().getView(1, null, list(local)).findViewById(R.id.is_check)).isChecked());
    }

    @Test
    public void readerAsksForTheScreenTimeoutUntilToldNotTo() throws Exception {
        file("Download/三体.txt", 12 * 1024);
        MainActivity main = main();
        putIn(main, "三体.txt");
        ShadowAppOpsManager ops = shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE));
        // MODE_ERRORED denies the write-settings op for this app, which is the case in which the
        // reader shows its prompt.
        ops.setMode(23 /* OP_WRITE_SETTINGS */, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);

        ReadActivity read = openFirst(main);
        SystemSettingDialog ask = askDialog();
        assertTrue(ask.isShowing());
        // button_2 starts the system page for this app's write-settings grant, started for a
        // result.
        ask.findViewById(R.id.button_2).performClick();
        ShadowActivity.IntentForResult go = shadowOf(read).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, go.intent.getAction());
        assertEquals("package:" + app().getPackageName(), go.intent.getDataString());
        // a new task would hand back RESULT_CANCELED at once, before the user has chosen
        assertEquals(0, go.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The grant is given before the result arrives, so on RESULT_OK the reader can write the
        // timeout: 5 * 60 * 1000 = 300000 ms.
        ops.setMode(23, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(read).receiveResult(go.intent, Activity.RESULT_OK, null);
        assertEquals(5 * 60 * 1000, Settings.System.getInt(read.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // without the grant it asks again, until "不再提示" is ticked
        ops.setMode(23, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        // Copying the extras opens the same book in a new reader, with the grant denied again.
        Intent again = new Intent(app(), ReadActivity.class).putExtras(read.getIntent());
        Robolectric.buildActivity(ReadActivity.class, again).setup();
        ask = askDialog();
        ((CheckBox) ask.findViewById(R.id.not_hint)).setChecked(true);
        // With not_hint ticked, button_1 closes the prompt and keeps the choice.
        ask.findViewById(R.id.button_1).performClick();
        assertFalse(ask.isShowing());
        Robolectric.buildActivity(ReadActivity.class, again).setup();
        // The third reader showed no new prompt, so the last one shown is still the dismissed
        // dialog.
        assertTrue(askDialog() == ask);
    }
}
