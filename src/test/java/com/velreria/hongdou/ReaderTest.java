/*
 * Drives ReadActivity through its real entry points under Robolectric and checks where the page
 * widget stands after each gesture or button. Readers are reached from MainActivity's shelf, from
 * BookDetailsActivity and BookChaptersActivity, or from a TXT file handed to SplashActivity. Every
 * path waits until the widget in flReadWidget reports isPrepared. Touches go straight to that
 * widget at screen coordinates, and pos reads back chapter and page offsets, so assertions compare
 * positions rather than pixels. The purchase and login tests also read vouchers and coins from
 * Constant and reach into the book server's store by reflection.
 */
package com.velreria.hongdou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.velreria.hongdou.activity.BookChaptersActivity;
import com.velreria.hongdou.activity.BookDetailsActivity;
import com.velreria.hongdou.activity.LoginActivity;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.activity.PayActivity;
import com.velreria.hongdou.activity.ReadActivity;
import com.velreria.hongdou.activity.SplashActivity;
import com.velreria.hongdou.entity.BookChaptersEntity;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.read.bean.support.BookMark;
import com.velreria.hongdou.read.manager.CacheManager;
import com.velreria.hongdou.read.manager.CollectionsManager;
import com.velreria.hongdou.read.manager.SettingManager;
import com.velreria.hongdou.read.manager.ThemeManager;
import com.velreria.hongdou.read.readview.BaseReadView;
import com.velreria.hongdou.read.utils.ScreenUtils;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.views.JoinBookCaseDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bookserver.BookServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader (ReadActivity) as users reach it: from the shelf, from a book's details and chapter
 * list, and from a TXT file handed to the app. A 1080x1920 screen, text measured as the page widget
 * draws it (native graphics), so chapters have their real pages.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTest {
    /**
     * Created by the first openFromShelf of a test and reused by later calls, so tests can answer
     * the shelf's pending start and open from it again.
     */
    private MainActivity main;
    /**
     * Controller of the reader last opened from the shelf, kept so a test can drive its lifecycle,
     * as reader.pause() does.
     */
    private ActivityController<ReadActivity> reader;

    /** MainActivity's shelf (tab 0): taps its first book and follows the open animation into the reader. */
    private ReadActivity openFromShelf() throws Exception {
        if (main == null) {
            SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX, true);
            main = start(MainActivity.class);
        }
        RecyclerView grid = main.findViewById(R.id.my_book);
        waitFor(() -> grid.getChildCount() > 1);
        // The tap goes to the first tile's bookView; the reader is started only later, hence the
        // wait for a started intent.
        grid.getChildAt(0).findViewById(R.id.bookView).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric only records the start, so the recorded intent is built into a real activity
        // here; setup runs create, start and resume.
        reader = Robolectric.buildActivity(ReadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return ready(reader.get());
    }

    private static ReadActivity ready(ReadActivity read) throws Exception {
        // The widget is added to flReadWidget later, so it may still be null. The reader counts as
        // ready once the widget exists and its isPrepared flag is set.
        waitFor(() -> widget(read) != null && widget(read).isPrepared);
        return read;
    }

    /** The same reader intent started again, as the shelf starts it the next time. */
    private static ReadActivity reopen(ReadActivity read) throws Exception {
        return ready(Robolectric.buildActivity(ReadActivity.class, read.getIntent()).setup().get());
    }

    /** Another shelf book, started the way the shelf starts the reader. */
    private static ReadActivity open(ReadActivity like, Recommend.RecommendBooks book) throws Exception {
        // The copy keeps every extra of the given reader's intent and replaces only the book, so
        // all other options match.
        Intent intent = new Intent(like.getIntent()).putExtra("recommendBooksBean", book);
        return ready(Robolectric.buildActivity(ReadActivity.class, intent).setup().get());
    }

    private static BaseReadView widget(ReadActivity read) {
        ViewGroup fl = read.findViewById(R.id.flReadWidget);
        // Null until the reader adds a child; the first child of flReadWidget is taken as the page
        // widget.
        return fl.getChildCount() == 0 ? null : (BaseReadView) fl.getChildAt(0);
    }

    /** {chapter (0-based), page start, page end} of the page shown. */
    private static int[] pos(ReadActivity read) {
        // E.g. {2, 0, 500} is the first page of the third chapter.
        return widget(read).getReadPos();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(BaseReadView w, int action, float x, float y) {
        // Every event carries down and event time 0, so a hold is made by real sleeping between
        // DOWN and UP and not by event times.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        // Events go to onTouchEvent directly, skipping dispatch through parents.
        w.onTouchEvent(e);
        e.recycle();
    }

    private static void swipe(ReadActivity read, float x1, float x2, float y) {
        BaseReadView w = widget(read);
        touch(w, MotionEvent.ACTION_DOWN, x1, y);
        // Four MOVE steps at quarter distances: swipe(read, 1000, 100, y) moves through 775, 550,
        // 325 and 100 before UP at 100.
        for (int i = 1; i <= 4; i++) {
            touch(w, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y);
        }
        touch(w, MotionEvent.ACTION_UP, x2, y);
        // A second of looper time lets the turn finish before the position is read.
        idle(1000);
    }

    private static void tap(ReadActivity read, float x, float y, long holdMs) throws Exception {
        touch(widget(read), MotionEvent.ACTION_DOWN, x, y);
        // holdMs of real time between DOWN and UP lets a test tell a quick tap from a held one.
        Thread.sleep(holdMs);
        touch(widget(read), MotionEvent.ACTION_UP, x, y);
        idle(1000);
    }

    private static void toc(ReadActivity read, int chapter) throws Exception {
        read.findViewById(R.id.tvBookReadToc).performClick();
        ((ListView) read.findViewById(R.id.chapter_lv)).performItemClick(null, chapter, chapter);
        waitFor(() -> pos(read)[0] == chapter);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void back(ReadActivity read) {
        // Back is sent as a raw key down to onKeyDown, not through onBackPressed.
        read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static boolean volumeDown(ReadActivity read) {
        // Returns whether the reader consumed the key, which tests use to tell a turn or a locked
        // page from an ignored key.
        return read.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    private static String started(Activity a) {
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // Formats the start as class name/request code, e.g.
        // com.velreria.hongdou.activity.PayActivity/1002, so one assert checks both.
        return next.intent.getComponent().getClassName() + "/" + next.requestCode;
    }

    @Test
    public void readsAnOnlineBookWithItsContentsChapterButtonsAndSeekBar() throws Exception {
        ReadActivity read = openFromShelf();
        // Opened from the shelf, a book starts at chapter index 0.
        assertEquals(0, pos(read)[0]);
        assertTrue(((ListView) read.findViewById(R.id.chapter_lv)).getAdapter().getCount() > 6);
        assertEquals(Constant.getBookCaseEntityList().get(0).title, text(read.getWindow().getDecorView(), R.id.tvBookReadTocTitle));

        toc(read, 3);
        assertFalse(shown(read, R.id.chapter_lv));
        SeekBar bar = read.findViewById(R.id.chapterSeekBar);
        assertEquals(3, bar.getProgress());

        // The screen is 1080x1920 px (360x640 dp at xxhdpi, three times), so 540,960 taps its
        // middle, which shows the top and bottom bars.
        tap(read, 540, 960, 0);
        assertTrue(shown(read, R.id.llBookReadTop) && shown(read, R.id.llBookReadBottom));
        read.findViewById(R.id.next_chapter).performClick();
        waitFor(() -> pos(read)[0] == 4);
        read.findViewById(R.id.last_chapter).performClick();
        waitFor(() -> pos(read)[0] == 3);

        // Dragging the chapter seek bar to chapter 6 (index 5) and letting go opens that chapter.
        bar.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 800, 60);
        // x is the thumb position for progress 5 inside the padded track; with no padding and a
        // max of 10 it would be 800 * 5 / 10 = 400.
        float x = bar.getPaddingLeft() + (800 - bar.getPaddingLeft() - bar.getPaddingRight()) * 5f / bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 30, 0));
        // DOWN then UP at the same x sets progress 5 and ends the drag, after which the reader
        // moves to chapter index 5.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 30, 0));
        waitFor(() -> pos(read)[0] == 5);
    }

    @Test
    public void turnsPagesByCurlAndBySlideAcrossChapterEnds() throws Exception {
        ReadActivity read = openFromShelf();
        // Curl (mode 0, the default): drag from the right edge to the left, then back; a tap on the right.
        swipe(read, 1000, 100, 1700);
        int page2 = pos(read)[1];
        assertTrue(page2 > 0);
        // The reverse drag goes back to the first page at offset 0, and a tap on the right side
        // turns forward again.
        swipe(read, 100, 1000, 1700);
        assertEquals(0, pos(read)[1]);
        tap(read, 1000, 1700, 0);
        assertEquals(page2, pos(read)[1]);

        // Slide, as chosen in the settings' page-turn dialog.
        SharedPreferencesUtil.getInstance(0).putInt(StaticKey.SharedPreferencesPKey.PagerTurnningSharedPreferencesKey, 1);
        ReadActivity slide = reopen(read);
        // The reopened reader resumes on the same page.
        assertEquals(page2, pos(slide)[1]);
        // A tap held past 200 ms loads no page, so it keeps the page shown.
        tap(slide, 540, 1700, 250);
        assertEquals(page2, pos(slide)[1]);
        // A quick tap at x 1000, right of the middle, turns to the next page.
        tap(slide, 1000, 960, 0);
        assertTrue(pos(slide)[1] > page2);
        // A drag that comes back to where it started and is held cancels the page it loaded.
        int start = pos(slide)[1];
        // Down at 600, out to 500, back to 590, then held 250 ms: the page the first move loaded
        // is dropped, and the start page stays.
        touch(widget(slide), MotionEvent.ACTION_DOWN, 600, 960);
        touch(widget(slide), MotionEvent.ACTION_MOVE, 500, 960);
        touch(widget(slide), MotionEvent.ACTION_MOVE, 590, 960);
        Thread.sleep(250);
        touch(widget(slide), MotionEvent.ACTION_UP, 590, 960);
        idle(1000);
        assertEquals(start, pos(slide)[1]);

        // Past the chapter's last page comes the next chapter's first; back again is the last page.
        waitFor(() -> CacheManager.getInstance().getChapterFile(Constant.getBookCaseEntityList().get(0).id, 1) != null);
        int last = 0;
        // Up to ten swipes; last keeps the start of the page shown before the final swipe, which
        // is chapter 0's last page.
        for (int i = 0; i < 10 && pos(slide)[0] == 0; i++) {
            last = pos(slide)[1];
            swipe(slide, 900, 100, 960);
        }
        assertEquals(1, pos(slide)[0]);
        assertEquals(0, pos(slide)[1]);
        // The chapter seek bar follows the turn into chapter 1.
        assertEquals(1, ((SeekBar) slide.findViewById(R.id.chapterSeekBar)).getProgress());
        swipe(slide, 100, 900, 960);
        assertEquals(0, pos(slide)[0]);
        assertEquals(last, pos(slide)[1]);
    }

    @Test
    public void aVolumeKeyTurnIntoTheNextChapterMovesTheChapterButtons() throws Exception {
        ReadActivity read = openFromShelf();
        toc(read, 3);
        // Chapter index 4 must be cached first; the loop then presses volume down until the
        // chapter changes, at most ten times.
        waitFor(() -> CacheManager.getInstance().getChapterFile(Constant.getBookCaseEntityList().get(0).id, 4) != null);
        for (int i = 0; i < 10 && pos(read)[0] == 3; i++) {
            volumeDown(read);
        }
        assertEquals(4, pos(read)[0]);
        // The seek bar and the chapter buttons move with the key turn: next now goes to 5, not 4.
        assertEquals(4, ((SeekBar) read.findViewById(R.id.chapterSeekBar)).getProgress());
        read.findViewById(R.id.next_chapter).performClick();
        waitFor(() -> pos(read)[0] == 5);
    }

    @Test
    public void resumesWhereTheReaderLeftOffOrAtTheChapterAsked() throws Exception {
        // The reading time stored before the visit; pausing the reader must raise it.
        long readTime = SharedPreferencesUtil.getInstance(0).getLong(StaticKey.SharedPreferencesPKey.READ_TIME);
        ReadActivity read = openFromShelf();
        String id = Constant.getBookCaseEntityList().get(0).id;
        toc(read, 2);
        swipe(read, 1000, 100, 1700);
        int[] left = pos(read);
        assertTrue(left[1] > 0);
        // This book is not collected, so leaving shows the join-shelf dialog; not_add leaves
        // without adding.
        back(read);
        ((JoinBookCaseDialog) ShadowDialog.getLatestDialog()).not_add.performClick();
        assertTrue(read.isFinishing());
        // pause() moves the controller's reader into the paused state, after which the stored
        // reading time is checked.
        reader.pause();
        assertTrue(SharedPreferencesUtil.getInstance(0).getLong(StaticKey.SharedPreferencesPKey.READ_TIME) > readTime);
        // Answers the shelf's pending start so that MainActivity can start the reader again.
        shadowOf(main).receiveResult(read.getIntent(), Activity.RESULT_CANCELED, null);

        // curryChapter -1 (the shelf): the saved page.
        ReadActivity again = openFromShelf();
        assertEquals(left[0], pos(again)[0]);
        assertEquals(left[1], pos(again)[1]);

        // From the book's details: read now (-2) resumes too; the newest chapter (-3) is the last one.
        again.findViewById(R.id.tvBookReadIntroduce).performClick();
        BookDetailsActivity details = follow(again, BookDetailsActivity.class);
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.book_name).length() > 0);
        details.findViewById(R.id.read_now).performClick();
        // read_now resumes at the saved page offset left[1].
        ReadActivity now = ready(follow(details, ReadActivity.class));
        assertEquals(left[1], pos(now)[1]);
        details.findViewById(R.id.new_chapter).performClick();
        ReadActivity newest = ready(follow(details, ReadActivity.class));
        int chapters = ((ListView) newest.findViewById(R.id.chapter_lv)).getAdapter().getCount();
        // new_chapter opens the last chapter: with n rows in the contents, index n - 1.
        assertEquals(chapters - 1, pos(newest)[0]);

        // A chapter from the chapter list (curryChapter >= 0) opens at its start and becomes the saved place.
        details.findViewById(R.id.all_chapter).performClick();
        BookChaptersActivity list = follow(details, BookChaptersActivity.class);
        ListView lv = list.findViewById(R.id.chapter_lv);
        waitFor(() -> lv.getAdapter().getCount() == chapters);
        // Row 5 of the chapter list opens chapter index 5 at offset 0, and the book's saved
        // progress moves to it.
        lv.performItemClick(null, 5, 5);
        ReadActivity fifth = ready(follow(list, ReadActivity.class));
        assertEquals(5, pos(fifth)[0]);
        assertEquals(0, pos(fifth)[1]);
        assertEquals(5, SettingManager.getInstance().getReadProgress(id)[0]);
    }

    /** A TXT file opened with the app (VIEW, text/plain) goes through SplashActivity to the reader. */
    private ReadActivity openTxt(String name, String content) throws Exception {
        // The file is written under external storage, and both permissions are granted before
        // SplashActivity starts.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        shadowOf(app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE");
        // A VIEW intent with a file URI and text/plain, as the system sends when a TXT is opened
        // with the app.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        // A second of looper time lets the splash run its posted work before the reader it started
        // is followed.
        idle(1000);
        return ready(follow(splash, ReadActivity.class));
    }

    @Test
    public void readsALocalTxtSplitIntoChaptersByTheirHeadings() throws Exception {
        // A prologue line, then three chapters, each with a heading, 30 indented paragraphs and a
        // closing 第N章完 line.
        StringBuilder txt = new StringBuilder("序：雪夜的故事。\n");
        for (int c = 1; c <= 3; c++) {
            txt.append("第").append(c).append("章 雪").append(c).append("\n");
            for (int i = 0; i < 30; i++) {
                txt.append("　　第").append(c).append("章第").append(i).append("段，雪落无声，夜色正浓。\n");
            }
            // A heading with no space after 章 is text, not a chapter.
            txt.append("第").append(c).append("章完\n");
        }
        ReadActivity read = openTxt("雪夜.txt", txt.toString());
        String text = txt.toString();
        ListView toc = read.findViewById(R.id.chapter_lv);
        // Three headings make three entries; the three 第N章完 lines add none.
        assertEquals(3, toc.getAdapter().getCount());
        BookChaptersEntity.BookChapterBean first = chapter(toc, 0);
        BookChaptersEntity.BookChapterBean second = chapter(toc, 1);
        assertEquals("第2章 雪2", second.getTitle());
        // The text before the first heading belongs to chapter 1; later chapters start after their heading.
        assertTrue(text.substring(first.getStart_point_local(), first.getEnd_point_local()).startsWith("序：雪夜的故事。\n第1章 雪1"));
        // Chapter 2's range starts at the newline right after its heading, so the heading is not
        // part of its text.
        assertTrue(text.substring(second.getStart_point_local(), second.getEnd_point_local()).startsWith("\n　　第2章第0段"));
        assertEquals("雪夜.txt", text(read.getWindow().getDecorView(), R.id.tvBookReadTocTitle));

        swipe(read, 1000, 100, 1700);
        assertTrue(pos(read)[1] > 0);
        toc(read, 2);
        // At chapter index 2 the volume key turns a page and reports the key consumed.
        assertTrue(volumeDown(read));
        assertEquals(2, pos(read)[0]);
        assertTrue(pos(read)[1] > 0);
        back(read);

        // Opened again, the parsed chapters come from the cache and the page from the saved progress.
        ReadActivity again = openTxt("雪夜.txt", text);
        // The same file and text, opened again, come back to chapter index 2 past its first page.
        assertEquals(2, pos(again)[0]);
        assertTrue(pos(again)[1] > 0);

        // With no heading at all the whole book is one chapter, named after the book.
        ReadActivity plain = openTxt("短文.txt", "没有章节的一段文字。\n第二段。\n");
        ListView plainToc = plain.findViewById(R.id.chapter_lv);
        assertEquals(1, plainToc.getAdapter().getCount());
        // The single chapter takes the file name as its title.
        assertEquals("短文.txt", chapter(plainToc, 0).getTitle());
    }

    @Test
    public void settingsChangeFontBrightnessThemeNightAndVolumeKeys() throws Exception {
        ReadActivity read = openFromShelf();
        // The middle tap shows the menu bars, from which the settings panel opens.
        tap(read, 540, 960, 0);
        read.findViewById(R.id.tvBookReadSettings).performClick();
        assertTrue(shown(read, R.id.rlReadAaSet));

        // Font size: two steps up; the slider shows the same step when the reader opens again.
        SeekBar font = read.findViewById(R.id.seekbarFontSize);
        int step = font.getProgress();
        read.findViewById(R.id.tvFontsizePlus).performClick();
        read.findViewById(R.id.tvFontsizePlus).performClick();
        assertEquals(step + 2, font.getProgress());
        // Each step adds 1.2 dp to 12 dp: from step 5, two steps up give 12 + 1.2 * 7 = 20.4 dp,
        // about 61 px at this density.
        assertEquals(ScreenUtils.dpToPxInt(12 + 1.2f * (step + 2)), SettingManager.getInstance().getReadFontSize());

        // Brightness: auto at first (slider off); by hand in steps of 2 on the window.
        SeekBar light = read.findViewById(R.id.seekbarLightness);
        // Auto brightness is on at first, so the slider stays disabled until the box is clicked.
        assertFalse(light.isEnabled());
        CheckBox auto = read.findViewById(R.id.cbAutoBrightness);
        auto.performClick();
        assertTrue(light.isEnabled());
        int brightness = SettingManager.getInstance().getReadBrightness();
        read.findViewById(R.id.ivBrightnessPlus).performClick();
        // One plus press adds 2, and the window gets the value / 100: 40 becomes 42, and the
        // window 0.42.
        assertEquals(brightness + 2, SettingManager.getInstance().getReadBrightness());
        assertEquals((brightness + 2) / 100f, read.getWindow().getAttributes().screenBrightness, 0.001);

        // Themes 0-5 from the grid; night is theme 6 and gives the day theme back.
        ((GridView) read.findViewById(R.id.gvTheme)).performItemClick(null, 3, 3);
        assertEquals(3, SettingManager.getInstance().getReadTheme());
        read.findViewById(R.id.tvBookReadMode).performClick();
        // The mode button switches to NIGHT and relabels itself for going back to day; pressed
        // again, it restores theme 3, the last day theme.
        assertEquals(ThemeManager.NIGHT, SettingManager.getInstance().getReadTheme());
        assertEquals(read.getString(R.string.book_read_mode_day_manual_setting), text(read.getWindow().getDecorView(), R.id.tvBookReadMode));
        read.findViewById(R.id.tvBookReadMode).performClick();
        assertEquals(3, SettingManager.getInstance().getReadTheme());

        // The volume keys turn pages while the setting is on.
        int[] before = pos(read);
        // With the volume-key setting on, volume down is consumed and moves the page start.
        assertTrue(volumeDown(read));
        assertNotEquals(before[1], pos(read)[1]);
        read.findViewById(R.id.cbVolume).performClick();
        // Clicking cbVolume turns the setting off; after that the key is not consumed.
        assertFalse(volumeDown(read));

        // A new reader reads back the font step, manual brightness and the volume setting.
        ReadActivity again = reopen(read);
        assertEquals(step + 2, ((SeekBar) again.findViewById(R.id.seekbarFontSize)).getProgress());
        assertTrue(((SeekBar) again.findViewById(R.id.seekbarLightness)).isEnabled());
        assertFalse(((CheckBox) again.findViewById(R.id.cbVolume)).isChecked());
    }

    @Test
    public void bookmarksAreAddedListedJumpedToAndCleared() throws Exception {
        ReadActivity read = openFromShelf();
        // Chapter index 1, one page on, so the mark is not at a chapter start.
        toc(read, 1);
        swipe(read, 1000, 100, 1700);
        tap(read, 540, 960, 0);
        read.findViewById(R.id.tvBookMark).performClick();
        ListView marks = read.findViewById(R.id.lvMark);
        read.findViewById(R.id.tvAddMark).performClick();
        assertEquals(1, marks.getAdapter().getCount());
        // Marking the same page twice shows the toast 书签已存在 and keeps a single entry.
        read.findViewById(R.id.tvAddMark).performClick();
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, marks.getAdapter().getCount());

        toc(read, 7);
        tap(read, 540, 960, 0);
        read.findViewById(R.id.tvBookMark).performClick();
        read.findViewById(R.id.tvAddMark).performClick();
        assertEquals(2, marks.getAdapter().getCount());
        // The newest is listed first; the older one jumps back to its chapter.
        marks.performItemClick(null, 1, 1);
        waitFor(() -> pos(read)[0] == 1);

        tap(read, 540, 960, 0);
        read.findViewById(R.id.tvBookMark).performClick();
        // tvClear removes every mark of the book.
        read.findViewById(R.id.tvClear).performClick();
        assertEquals(0, marks.getAdapter().getCount());
    }

    /** LoginActivity's QQ choice, as LoginDialog offers it (the WeChat user's vouchers are other tests' too). */
    private static void loginQQ() throws Exception {
        // mLoginDialog is private, so reflection reaches the dialog; the wait needs both that
        // LoginActivity has finished and that a user is logged in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Dialog) ReflectionHelpers.getField(login, "mLoginDialog")).findViewById(R.id.qq_login).performClick();
        waitFor(() -> login.isFinishing() && Constant.isLogin());
    }

    private static BookChaptersEntity.BookChapterBean chapter(ListView toc, int i) {
        // Contents rows are BookChapterBean items, which give the tests titles, VIP flags, prices
        // and local offsets.
        return (BookChaptersEntity.BookChapterBean) toc.getAdapter().getItem(i);
    }

    private static String panel(ReadActivity read, int id) {
        // Text of a view anywhere in the reader's window, such as the pay panel's price, balance
        // and buy button.
        return text(read.getWindow().getDecorView(), id);
    }

    @Test
    public void paidChaptersAreBoughtWithSignInVouchersAutoBoughtOrRecharged() throws Exception {
        loginQQ();
        // The shelf signs in by itself (50 vouchers a day); coins come only from a paid recharge.
        SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY, false);
        ReadActivity read = openFromShelf();
        // Waits until the day's sign-in is recorded in the cache and its vouchers have reached the
        // user.
        waitFor(() -> Constant.sLocalACache.getAsString(StaticKey.ACacheKey.SIGNED) != null && Constant.getUserInfo().getVouchers() > 0);
        int vouchers = Constant.getUserInfo().getVouchers();
        assertEquals(0, Constant.getUserInfo().getBi());

        // The first paid chapter: a preview with the pay panel, pages locked.
        ListView toc = read.findViewById(R.id.chapter_lv);
        int first = 0;
        // The first chapter whose VIP flag is "1" is the first paid one; the book has one.
        while (!"1".equals(chapter(toc, first).getVip())) {
            first++;
        }
        int paid = first;
        int price = chapter(toc, paid).getPrice();
        String id = Constant.getBookCaseEntityList().get(0).id;
        toc(read, paid);
        waitFor(() -> shown(read, R.id.pay_layout));
        assertTrue(panel(read, R.id.price).contains(price + "书币"));
        assertTrue(panel(read, R.id.yue).contains(vouchers + "书券"));
        assertEquals("购买本章", panel(read, R.id.buy));
        CheckBox autoBuy = read.findViewById(R.id.open_auto_buy);
        // The pay panel offers auto-buy, checked.
        assertTrue(autoBuy.isShown() && autoBuy.isChecked());
        // The pay panel locks the page for the volume keys as for a tap.
        int[] locked = pos(read);
        assertTrue(volumeDown(read));
        // The page stays where it was even though the key was consumed.
        assertArrayEquals(locked, pos(read));
        // Unticking before buying keeps auto-buy off, so only this chapter is paid for: vouchers
        // drop by price.
        autoBuy.setChecked(false);
        read.findViewById(R.id.buy).performClick();
        waitFor(() -> !shown(read, R.id.pay_layout) && Constant.getUserInfo().getVouchers() == vouchers - price);
        // The bought chapter's text, over 2000 bytes, is now cached.
        assertTrue(CacheManager.getInstance().getChapterFile(id, paid).length() > 2000);

        // Without auto-buy the next chapter waits for its own purchase, and nothing else is bought.
        read.findViewById(R.id.next_chapter).performClick();
        waitFor(() -> shown(read, R.id.pay_layout) && pos(read)[0] == paid + 1);
        // Chapter paid + 2 is cached, then half a second of real time and looper time passes,
        // giving any background purchase a chance to happen; vouchers still show one purchase.
        waitFor(() -> CacheManager.getInstance().getChapterFile(id, paid + 2) != null);
        Thread.sleep(500);
        idle(500);
        assertEquals(vouchers - price, Constant.getUserInfo().getVouchers());
        swipe(read, 1000, 100, 1700);
        // A swipe cannot leave the locked chapter.
        assertEquals(paid + 1, pos(read)[0]);

        // Buying with the auto-buy box ticked: turning the pages into the chapter after buys it, no panel.
        autoBuy.setChecked(true);
        read.findViewById(R.id.buy).performClick();
        // Buying with the box ticked saves AUTO_BUY as true, and turning into paid + 2 then buys
        // it with no panel. With, say, 50 vouchers and a price of 15, the balance goes 35, then
        // 20, then 5.
        waitFor(() -> !shown(read, R.id.pay_layout) && Constant.getUserInfo().getVouchers() == vouchers - 2 * price);
        assertTrue(SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY, false));
        for (int i = 0; i < 10 && pos(read)[0] == paid + 1; i++) {
            swipe(read, 1000, 100, 1700);
        }
        waitFor(() -> pos(read)[0] == paid + 2 && Constant.getUserInfo().getVouchers() == vouchers - 3 * price);
        assertFalse(shown(read, R.id.pay_layout));

        // Vouchers and coins short of the price: the button recharges, through PayActivity, which answers unpaid.
        assertTrue(vouchers - 3 * price < price);
        SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY, false);
        ReadActivity poor = reopen(read);
        toc(poor, paid + 3);
        waitFor(() -> shown(poor, R.id.pay_layout));
        // Short of the price, the button becomes recharge-and-buy and not_enough shows.
        assertEquals("充值并购买本章", panel(poor, R.id.buy));
        assertTrue(shown(poor, R.id.not_enough));
        poor.findViewById(R.id.buy).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(poor).getNextStartedActivityForResult();
        // The recharge opens PayActivity with request code 1002.
        assertEquals(PayActivity.class.getName() + "/1002", pay.intent.getComponent().getClassName() + "/" + pay.requestCode);
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        payActivity.findViewById(R.id.pay_btn).performClick();
        // Paying there does not finish PayActivity; RESULT_CANCELED then leaves the panel and the
        // balance as they were.
        assertFalse(payActivity.isFinishing());
        shadowOf(poor).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shown(poor, R.id.pay_layout));
        assertEquals(vouchers - 3 * price, Constant.getUserInfo().getVouchers());
    }

    @Test
    public void paidChaptersAskToLogInFirstAndShortBooksTakeCoinsOnly() throws Exception {
        ReadActivity read = openFromShelf();
        // Chapter index 12 is paid; while logged out, the panel shows no balance and the button
        // leads to login.
        toc(read, 12);
        waitFor(() -> shown(read, R.id.pay_layout));
        assertEquals("余额： 未登录", panel(read, R.id.yue));
        assertEquals("登录并购买本章", panel(read, R.id.buy));
        read.findViewById(R.id.buy).performClick();
        ShadowActivity.IntentForResult login = shadowOf(read).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1001, login.requestCode);
        login();
        waitFor(() -> Constant.getUserInfo().getVouchers() > 0);
        int vouchers = Constant.getUserInfo().getVouchers();
        // Back from logging in, the purchase goes on (auto-buy is on by default).
        shadowOf(read).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // The result alone, even RESULT_CANCELED, makes the reader buy the chapter now that a user
        // is logged in, so vouchers drop.
        waitFor(() -> !shown(read, R.id.pay_layout) && Constant.getUserInfo().getVouchers() < vouchers);

        // A short book (bought whole, coins only): vouchers do not count, so the button recharges.
        Intent detailsIntent = new Intent(app(), BookDetailsActivity.class).putExtra("book_id", "1048");
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, detailsIntent).setup().get();
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.book_name).length() > 0);
        details.findViewById(R.id.read_now).performClick();
        ReadActivity book = ready(follow(details, ReadActivity.class));
        toc(book, 1);
        waitFor(() -> shown(book, R.id.pay_layout));
        // Book 1048 is sold whole for coins only; with no coins, vouchers are ignored and the
        // button recharges.
        assertTrue(panel(book, R.id.price).contains("整本购买，只能书币支付"));
        assertEquals("充值并购买", panel(book, R.id.buy));
        book.findViewById(R.id.buy).performClick();
        assertEquals(PayActivity.class.getName() + "/1002", started(book));
    }

    @Test
    public void addsTheBookToTheShelfFromTheReaderOrOnLeaving() throws Exception {
        ReadActivity read = openFromShelf();
        // Copied because the shelf list changes once a book is added; later steps use the original
        // order.
        List<Recommend.RecommendBooks> shelf = new java.util.ArrayList<>(Constant.getBookCaseEntityList());
        String id = shelf.get(0).id;
        assertFalse(CollectionsManager.getInstance().isCollected(id));
        tap(read, 540, 960, 0);
        assertTrue(shown(read, R.id.add_bookcase));
        read.findViewById(R.id.add_bookcase).performClick();
        assertTrue(CollectionsManager.getInstance().isCollected(id));
        // The added book is put at the head of the shelf list.
        assertEquals(id, Constant.getBookCaseEntityList().get(0).id);
        assertFalse(read.isFinishing());
        back(read);
        // Once the book is collected, back leaves with no prompt.
        assertTrue(read.isFinishing());
        shadowOf(main).receiveResult(read.getIntent(), Activity.RESULT_CANCELED, null);

        // Another book (the shelf now holds only the one added): leaving asks; "不再提醒" keeps it from asking again.
        String other = shelf.get(1).id;
        ReadActivity second = open(read, shelf.get(1));
        back(second);
        // Ticking not_remind before not_add keeps the choice, so later readers do not ask.
        JoinBookCaseDialog ask = (JoinBookCaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.not_remind.setChecked(true);
        ask.not_add.performClick();
        assertTrue(second.isFinishing());
        assertFalse(CollectionsManager.getInstance().isCollected(other));

        ReadActivity third = reopen(second);
        Dialog before = ShadowDialog.getLatestDialog();
        back(third);
        assertTrue(third.isFinishing());
        // No new dialog appears: the latest shown is still the one from before.
        assertSame(before, ShadowDialog.getLatestDialog());

        // The dialog's "加入书架" adds the book and leaves.
        ReadActivity fourth = open(read, shelf.get(2));
        back(fourth);
        ((JoinBookCaseDialog) ShadowDialog.getLatestDialog()).add.performClick();
        // add collects the book and finishes the reader.
        assertTrue(fourth.isFinishing());
        assertTrue(CollectionsManager.getInstance().isCollected(shelf.get(2).id));
    }

    @Test
    public void aContentsRequestThatFailsClosesTheLoadingAndSaysSo() throws Exception {
        Intent detailsIntent = new Intent(app(), BookDetailsActivity.class).putExtra("book_id", "1057");
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, detailsIntent).setup().get();
        // The details load first, while the server still answers.
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.book_name).length() > 0);
        // the network drops before the first open, with no contents kept
        Api.setHost("http://127.0.0.1:1");
        details.findViewById(R.id.read_now).performClick();
        ReadActivity read = follow(details, ReadActivity.class);
        waitFor(() -> allAnswered());
        // mLoadingDialog is private; it must be closed once the failure is handled, and a message
        // dialog shows instead.
        assertFalse(((Dialog) ReflectionHelpers.getField(read, "mLoadingDialog")).isShowing());
        Dialog said = ShadowDialog.getLatestDialog();
        assertTrue(said.isShowing());
        assertEquals("目录请求失败，请检查网络连接", text(said.getWindow().getDecorView(), R.id.text));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void leavingTheLoginOnAnOwnedShortBookReadsOnLoggedOut() throws Exception {
        login();
        // the account owns the short book 1048 (five chapters, the first free)
        Object user = ((Map<String, ?>) ReflectionHelpers.getField(ReflectionHelpers.getField(mServer, "store"), "byToken")).get(Constant.getUserInfo().getToken());
        ((Set<String>) ReflectionHelpers.getField(user, "ownedBooks")).add("1048");
        // Adding 1048 to the user's ownedBooks in the server's store, by reflection, makes the
        // account own the book without buying it.
        Intent detailsIntent = new Intent(app(), BookDetailsActivity.class).putExtra("book_id", "1048");
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, detailsIntent).setup().get();
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.book_name).length() > 0);
        details.findViewById(R.id.read_now).performClick();
        ReadActivity book = ready(follow(details, ReadActivity.class));
        waitFor(() -> allAnswered());
        // the server restarts and no longer knows the login
        mServer.stop();
        // Port 0 lets the new server pick a free port, which Api is then pointed at; the new store
        // knows no token.
        mServer = BookServer.start(0);
        Api.setHost("http://127.0.0.1:" + mServer.getPort());
        book.findViewById(R.id.tvBookReadToc).performClick();
        ((ListView) book.findViewById(R.id.chapter_lv)).performItemClick(null, 4, 4);
        // Opening chapter index 4 with a token the server no longer knows brings up a dialog
        // offering exit_login.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.exit_login) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_login).performClick();
        assertFalse(Constant.isLogin());
        // After logging out, chapter index 4 still opens.
        waitFor(() -> allAnswered() && pos(book)[0] == 4);
    }

    @Test
    public void fontChangesKeepALaterPageOfTheChapterWithItsText() throws Exception {
        ReadActivity read = openFromShelf();
        // Opened at its start from the contents, then two pages on.
        toc(read, 3);
        swipe(read, 1000, 100, 1700);
        swipe(read, 1000, 100, 1700);
        assertTrue(pos(read)[1] > 0);
        tap(read, 540, 960, 0);
        read.findViewById(R.id.tvBookReadSettings).performClick();
        read.findViewById(R.id.tvFontsizePlus).performClick();
        // A bigger font keeps chapter 3 and a page past its start.
        assertEquals(3, pos(read)[0]);
        assertTrue(pos(read)[1] > 0);

        // On the chapter's last page a much smaller font leaves fewer pages; the last of them is shown.
        waitFor(() -> CacheManager.getInstance().getChapterFile(Constant.getBookCaseEntityList().get(0).id, 4) != null);
        // Swipes forward until chapter 4, then back one page to chapter 3's last page.
        for (int i = 0; i < 20 && pos(read)[0] == 3; i++) {
            swipe(read, 1000, 100, 1700);
        }
        swipe(read, 100, 1000, 1700);
        assertEquals(3, pos(read)[0]);
        tap(read, 540, 960, 0);
        read.findViewById(R.id.tvBookReadSettings).performClick();
        // Four minus steps shrink the font so the chapter has fewer pages; the page shown must
        // still hold text, with its end above its start.
        for (int i = 0; i < 4; i++) {
            read.findViewById(R.id.tvFontsizeMinus).performClick();
        }
        int[] shown = pos(read);
        assertEquals(3, shown[0]);
        assertTrue(shown[2] > shown[1]);
    }

    @Test
    public void aBookmarkOnAShortFirstPageTakesItsText() throws Exception {
        ReadActivity read = openTxt("短章.txt", "只有一段的短文。\n第二段。\n");
        tap(read, 540, 960, 0);
        read.findViewById(R.id.tvBookMark).performClick();
        read.findViewById(R.id.tvAddMark).performClick();
        // Marks are keyed by the file name without .txt.
        List<BookMark> marks = SettingManager.getInstance().getBookMarks("短章");
        assertEquals(1, marks.size());
        // On a first page this short, the mark's description includes the second paragraph.
        assertTrue(marks.get(0).desc.contains("第二段"));
    }
}
