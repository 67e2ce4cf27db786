/*
 * Displays a book chapter by chapter. The book is either a local text file, split into chapters by
 * a title pattern, or a network table of contents whose chapter texts are downloaded, cached and,
 * for paid chapters, bought. getLayoutId reads the intent and must run before findView, because
 * findView reads recommendBooks. findView binds the views that initBookData and configViews then
 * use. Both loading paths end the same way: the table of contents, then the page widget, then the
 * current chapter. Local books reach that point through mHandler after a background parse; network
 * books reach it through initListUI. Chapter moves from the seek bar, the table of contents,
 * bookmarks or the page widget all update currentChapter and mChapterList state. They read the
 * cache or call getChapter, prefetch the neighbouring chapters, and call isShowPay to decide
 * whether the pay panel blocks paging.
 */
package com.velreria.hongdou.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.base.ReadBaseActivity;
import com.velreria.hongdou.entity.BookChaptersEntity;
import com.velreria.hongdou.entity.BookDetailEntity;
import com.velreria.hongdou.entity.ChapterEntity;
import com.velreria.hongdou.read.adapter.ReadThemeAdapter;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.read.bean.support.BookMark;
import com.velreria.hongdou.read.manager.CacheManager;
import com.velreria.hongdou.read.manager.CollectionsManager;
import com.velreria.hongdou.read.manager.SettingManager;
import com.velreria.hongdou.read.manager.ThemeManager;
import com.velreria.hongdou.read.readview.BaseReadView;
import com.velreria.hongdou.read.readview.OnReadStateChangeListener;
import com.velreria.hongdou.read.readview.PageWidget;
import com.velreria.hongdou.read.ui.adapter.BookMarkAdapter;
import com.velreria.hongdou.read.ui.adapter.TocListAdapter;
import com.velreria.hongdou.read.utils.FileUtils;
import com.velreria.hongdou.read.utils.ScreenUtils;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.DialogUtils;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.FormatUtils;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.MD5;
import com.velreria.hongdou.utils.MessageEvent;
import com.velreria.hongdou.utils.NetworkUtils;
import com.velreria.hongdou.utils.PublicApiUtils;
import com.velreria.hongdou.utils.SQLUtils;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.velreria.hongdou.views.JoinBookCaseDialog;
import com.velreria.hongdou.views.SystemSettingDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import skin.support.SkinCompatManager;

/**
 * 章节内容界面
 */
public class ReadActivity extends ReadBaseActivity implements View.OnClickListener {

    /**
     * Key names for the launching intent. The INTENT_IS_LONG key holds the text "is_short" and
     * fills is_short. INTENT_BEAN must carry a Recommend.RecommendBooks, because getLayoutId reads
     * its id at once. INTENT_CURRY picks the start chapter: -1 (the default) resumes saved
     * progress, -3 opens the last chapter, and any value of 0 or more opens that index.
     */
    public final static String INTENT_IS_LONG = "is_short";
    public final static String INTENT_PATH = "path";
    public final static String INTENT_BEAN = "recommendBooksBean";
    public final static String INTENT_CURRY = "curryChapter";
    public final static String INTENT_SHORT_PRICE = "price";
    public final static String INTENT_SD = "isFromSD";

    private RelativeLayout topView;
    private TextView add_book_case;
    private ImageView mTvBookReadIntroduce;
    private TextView mTvBookReadTocTitle, mTvBookReadDownload, mTvBookReadMode;
    private RelativeLayout mRlBookReadRoot, mLlBookReadBottom;
    private LinearLayout mLlBookReadTop;
    private TextView mTvDownloadProgress;
    private LinearLayout rlReadAaSet;
    private SeekBar seekBarLightness;
    private SeekBar seekBarFontSize;
    private SeekBar chapterSb;
    private ListView lvMark;
    private CheckBox cbVolume;
    private CheckBox cbAutoBrightness;
    private LinearLayout rlReadMark;
    private GridView gvTheme;
    private ListView chapterLv;
    private ReadThemeAdapter gvAdapter;
    private BookMarkAdapter mMarkAdapter;
    private TocListAdapter mTocListAdapter;
    private TextView next_chapter, last_chapter;
    private FrameLayout flReadWidget;
    private RelativeLayout pay_layout;
    private LinearLayout pay_linear_layout;
    private TextView buy;
    private TextView yueTv;
    private TextView priceTv;
    private CheckBox autoCb;
    private TextView not_enough;
    private View statusView;
    /**
     * Request code used when the re-login dialog starts LoginActivity. 9002 and 9003 are handled
     * in onActivityResult.
     */
    private int reLoginRequestCode;
    private String bookId;
    /**
     * True while showReadBar has shown the status bar, so the delayed task in hideReadBar hides it
     * only in that case.
     */
    private boolean isShowStateBar = false;
    private Dialog reLogin_dialog;
    /**
     * One list instance is handed to TocListAdapter and PageWidget. The network path clears and
     * refills it in place, and the local parse fills it on a worker thread before the UI reads it.
     */
    private List<BookChaptersEntity.BookChapterBean> mChapterList = new ArrayList<>();
    private BaseReadView mPageWidget;
    /**
     * Zero-based index into mChapterList. The seek bar, the table-of-contents adapter and the page
     * widget callbacks all keep it in step.
     */
    private int currentChapter = 0;
    /**
     * Copied from currentChapter at the start of skipChapter. A failed request for the current
     * chapter restores it, so the seek bar and list go back to where the reader was.
     */
    private int oldCurrentChapter = 0;
    /**
     * Start chapter taken from the intent; see INTENT_CURRY for the meaning of -1, -3 and
     * non-negative values.
     */
    private int skipToChapter = -1;
    /**
     * When true, chapters are requested through shortBook and priced for the whole book, and a
     * purchase marks every chapter as bought. When false, longBook buys one chapter at a time.
     */
    private boolean is_short = false;
    /**
     * Auto-buy preference, true when never saved. With it on, longBook asks for the paid text of
     * the current and next VIP chapters without a click.
     */
    private boolean auto;
    /**
     * Guard for showChapterRead. Code that moves to another chapter sets it to false first, so the
     * next showChapterRead call jumps the page widget once.
     */
    private boolean startRead = false;
    /**
     * Reader theme index. It stays -1 until findView reads the saved theme; ThemeManager.NIGHT is
     * used while night mode is on.
     */
    private int curTheme = -1;
    /**
     * Created in getLayoutId, acquired in onResume and released in onPause, so the screen stays on
     * only while the reader is in front.
     */
    private PowerManager.WakeLock wakeLock;
    private Receiver receiver = new Receiver();
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Formats the clock shown on the page each time the minute-tick broadcast arrives, for example
     * "09:05".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private Recommend.RecommendBooks recommendBooks;
    private boolean isFromSD = false;
    private String path;
    /**
     * Set by the buy button; longBook and the login result read it to request the paid content.
     * Cleared once the chapter is bought, so later chapters are bought only by auto-buy.
     */
    private boolean isBuy = false;
    /**
     * Decides whether skipChapter hides the menus. The previous and next chapter buttons set it to
     * false, so the bar stays open while the reader steps through chapters. The chapter seek bar
     * sets it back to true when the drag ends.
     */
    private boolean isHideReadBar = true;
    /**
     * Whole-book price for short books. It starts from the intent (0 if absent), is replaced by
     * the response's bi value when dy is 0, and is compared with the balance in isShowPay.
     */
    private int price;
    /**
     * Created on the main thread along with the activity, so the message that readByLine sends
     * from its worker thread is handled here, where views may be touched.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The parse may end after the reader has closed; nothing is set up then.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }
            hideDialog();
            // The order matters: showChapterRead uses mPageWidget, so the widget must be built
            // first. The table of contents is built earlier still, because skip and seek handlers
            // use its adapter.
            initTocList();
            initPagerWidget();
            showChapterRead(currentChapter);
        }
    };
    private boolean isNight;
    private String localCachePath;
    private boolean isBack = true;
    private boolean isShowAddMark = true;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int getLayoutId() {
        // Besides returning the layout, this method reads all intent extras and prepares window
        // settings. recommendBooks must be present, or reading its id fails.
        recommendBooks = (Recommend.RecommendBooks) getIntent().getSerializableExtra(INTENT_BEAN);
        bookId = recommendBooks.id;
        isFromSD = getIntent().getBooleanExtra(INTENT_SD, false);
        path = getIntent().getStringExtra(INTENT_PATH);
        skipToChapter = getIntent().getIntExtra(INTENT_CURRY, -1);
        price = getIntent().getIntExtra(INTENT_SHORT_PRICE, 0);
        is_short = getIntent().getBooleanExtra(INTENT_IS_LONG, false);
        // 不是本地书籍时，从网络请求书籍详情
        if (!isFromSD)
            getBookInfo(recommendBooks.id);
        // Read with a default of true, so auto-buy is on until the reader turns it off with the
        // checkbox on the pay panel.
        auto = SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY, true);
        // The opening animation depends on how the reader was started; finishThis makes the same
        // choice so that closing matches.
        if (skipToChapter == -1) {
            getWindow().setWindowAnimations(R.style.Fade_Activity);
        } else {
            getWindow().setWindowAnimations(android.R.style.Animation_Activity);
        }
        // A screen-dim wake lock keeps the screen from turning off while the activity is in the
        // foreground. Holding it is tied to onResume and onPause.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "My Lock");

        // From API 23, changing a system setting needs a grant from the user. Without it the
        // SystemSettingDialog is shown, unless the IS_WRITE_SETTING preference (default true) is
        // false. With the grant, or below API 23, the screen-off timeout is set to 5 * 60 * 1000 =
        // 300000 ms, five minutes. onActivityResult case 5471 applies the same value once the
        // grant exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                if (SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getBoolean(StaticKey.SharedPreferencesPKey.IS_WRITE_SETTING, true)) {
                    SystemSettingDialog lSystemSettingDialog = new SystemSettingDialog(this);
                    lSystemSettingDialog.show();
                }
            } else {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5 * 60 * 1000);
            }
        } else {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5 * 60 * 1000);
        }
        return R.layout.activity_read;
    }

    /**
     * Fetches book details and, on a result code of 1, replaces recommendBooks with a new object
     * carrying the id, title, cover and local path. A failed request is ignored, so the values
     * from the intent stay in use.
     */
    private void getBookInfo(String pId) {
        String uri_path = Api.INDEX_PATH + "&act=book&bid=" + pId;
        OkHttpUtils
                .get()
                .url(uri_path)
                .tag(this)
                .build()
                .execute(new EntityCallback<BookDetailEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(BookDetailEntity response, int id) {
                        if (response != null && response.getResult_code() == 1) {
                            recommendBooks = new Recommend.RecommendBooks();
                            recommendBooks.id = response.getData().getBook().getId();
                            recommendBooks.title = response.getData().getBook().getTitle();
                            recommendBooks.pic = response.getData().getBook().getPic();
                            recommendBooks.path = path;
                            recommendBooks.isFromSD = false;
                            recommendBooks.is_short = response.getData().getBook().getIs_long();
                            String isLong = response.getData().getBook().getIs_long();
                            // Only the text "1" makes the book a short book. "0", an empty string
                            // or null all leave is_short false.
                            is_short = TextUtils.isEmpty(isLong) ? false : isLong.equals("1");
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        // The table-of-contents divider and the status bar are set again on every resume. The
        // status bar is shown only while the bottom menu is visible.
        super.onResume();
        ViewUtils.setListDivider(chapterLv, 0.5f);
        if (!isVisible(mLlBookReadBottom)) {
            hideStatusBar();
        } else {
            showStatusBar();
        }
        // Records an analytics event with the book id and the chapter index current at resume
        // time.
        HashMap<String, String> map = new HashMap<>();
        map.put("book_id", bookId);
        map.put("chapter", "" + currentChapter);
        MobclickAgent.onEvent(this, "10000", map);
        // With reference counting off, the acquire here on every resume is undone by the single
        // release in onPause, however many times the activity resumed.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    public void initBookData() {
        if (isFromSD) {
            String filePath = path;
            String fileName;
            // Extracts the file name without its extension. "/sdcard/books/novel.txt" gives
            // "novel", and "/sdcard/books/readme" gives "readme". For "/a.b/c" the last dot (2)
            // comes before the last slash (4), so the whole "c" is kept.
            if (filePath.lastIndexOf(".") > filePath.lastIndexOf("/")) {
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1,
                        filePath.lastIndexOf("."));
            } else {
                fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            }
            recommendBooks.isFromSD = true;
            // Missing id and title both fall back to the file name. The id is also the cache key,
            // so reopening a file with the same name reuses its parsed chapter list.
            if (TextUtils.isEmpty(recommendBooks.id)) {
                recommendBooks.id = fileName;
            }
            if (TextUtils.isEmpty(recommendBooks.title)) {
                recommendBooks.title = fileName;
            }
            bookId = recommendBooks.id;
            isFromSD = true;
            // The book is copied to desc and the copy is parsed. Its path goes to the page factory
            // as localCachePath in initPagerWidget, so the widget reads the same text whose
            // offsets were computed.
            File desc = FileUtils.createWifiTranfesFile(fileName);
            localCachePath = desc.getPath();
            mChapterList = (List<BookChaptersEntity.BookChapterBean>) Constant.sACache.getAsObject(StaticKey.ACacheKey.LOCAL_BOOK_CHAPTERS + bookId);
            // A cache miss copies and parses the file in the background, and mHandler later builds
            // the UI. A cache hit goes straight to initListUI, which also applies skipToChapter or
            // the saved progress.
            if (mChapterList == null) {
                mChapterList = new ArrayList<>();
                FileUtils.fileChannelCopy(new File(filePath), desc);
                try {
                    getFileString(desc);
                } catch (IOException pE) {
                    pE.printStackTrace();
                }
            } else {
                hideDialog();
                initListUI();
            }
        }
        mTvBookReadTocTitle.setText(recommendBooks.title);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
    }

    public void getFileString(final File pFile) throws IOException {
        // The loading dialog stays up until the mHandler message leads to showChapterRead, which
        // hides it.
        showDialog();
        // Parsing a whole text file can be slow, so it runs off the main thread. readByLine posts
        // to mHandler when it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is cleared on the worker thread just before parsing, so a retried parse
                // does not append to an earlier result.
                mChapterList.clear();
                readByLine(pFile);
            }
        }).start();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void readByLine(File pFile) {//根据按行读取
        LogUtils.i("按行读取");
        String string = "";
        StringBuffer sb = new StringBuffer("");
        LogUtils.i(pFile.getPath());
        try {
            InputStream inputStream = new FileInputStream(pFile);
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                sb = sb.append(line).append("\n");
            }
            string = sb.toString();
            reader.close();
        } catch (IOException pE) {
            pE.printStackTrace();
        }
        LogUtils.i(string.length());
        LogUtils.i(string);
        // A title is "第", then 1 to 7 characters, then "章", a space and up to 20 more characters
        // on the same line. In "第12章 重逢\n正文…" the match is "第12章 重逢"; a title without the space
        // after "章" is not found.
        String regEx = "第.{1,7}[章] .{0,20}";
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(string);
        while (mat.find()) {
            String title = mat.group();
            int star = mat.start();
            System.out.println(title + "\n");
            BookChaptersEntity.BookChapterBean lBookChapterBean = new BookChaptersEntity.BookChapterBean();
            lBookChapterBean.setTitle(title);
            // The first chapter starts at 0, so any preface before the first title belongs to it.
            // Later chapters start at mat.end(), just after their title. For example, titles
            // spanning 0–8 and 100–110 give chapter one [0, 99] and chapter two starting at 110.
            if (mChapterList.isEmpty()) {
                lBookChapterBean.setStart_point_local(0);
            } else {
                lBookChapterBean.setStart_point_local(mat.end());
            }
            if (mChapterList.size() > 0) {
                // The previous chapter ends one character before the new title starts. With the
                // next title at 100, the earlier chapter ends at 99.
                mChapterList.get(mChapterList.size() - 1).setEnd_point_local(star - 1);
                LogUtils.e(mChapterList.get(mChapterList.size() - 1).getTitle() + ":  " + mChapterList.get(mChapterList.size() - 1).getStart_point_local() + "---" + mChapterList.get(mChapterList.size() - 1).getEnd_point_local());
            }
            mChapterList.add(lBookChapterBean);
        }

        // The last chapter runs to the end of the text. A text with no matching title becomes one
        // chapter named after the book. A file that could not be read gives one empty chapter,
        // from 0 to 0.
        if (!mChapterList.isEmpty()) {
            mChapterList.get(mChapterList.size() - 1).setEnd_point_local(string.length());
        } else {
            BookChaptersEntity.BookChapterBean chapters = new BookChaptersEntity.BookChapterBean();
            chapters.setTitle(recommendBooks.title);
            chapters.setStart_point_local(0);
            chapters.setEnd_point_local(string.length());
            mChapterList.add(chapters);
        }
        // The parsed chapter list is cached under the book id, so the next open skips copying and
        // parsing (see initBookData). A text that could not be read is not cached, so the next
        // open reads the file again.
        if (!string.isEmpty()) {
            Constant.sACache.put(StaticKey.ACacheKey.LOCAL_BOOK_CHAPTERS + bookId, (Serializable) mChapterList);
        }
        // Hands control back to the main thread; mHandler builds the table of contents and page
        // widget from the list filled here.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void configViews() {
        initAASet();
        // The bottom menu and the chapter list both get a bottom padding of
        // ScreenUtils.getScreenHeight() minus DpiUtils.getHeight().
        mLlBookReadBottom.setPadding(0, 0, 0, ScreenUtils.getScreenHeight() - DpiUtils.getHeight());
        chapterLv.setPadding(0, 0, 0, ScreenUtils.getScreenHeight() - DpiUtils.getHeight());

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before any branch, so the result of LoginActivity (1001) or PayActivity
                // (1002) still knows a purchase was asked for.
                isBuy = true;
                if (Constant.isLogin()) {//判断是否登入
                    // The choice follows the button text set in isShowPay. Any label containing
                    // "充值" means the balance was too low, so the recharge screen opens with
                    // request code 1002.
                    if (buy.getText().toString().contains("充值")) {
                        getWindow().setWindowAnimations(android.R.style.Animation_Activity);
                        Intent intent = new Intent(ReadActivity.this, PayActivity.class);
                        // This startActivityForResult overload with a Bundle exists only from API
                        // 16; below that the click opens nothing.
                        if (Build.VERSION.SDK_INT >= 16) {
                            startActivityForResult(intent, 1002, null);
                        }
                    } else {
                        // The auto-buy checkbox is visible only when auto-buy was off. Its state
                        // is saved and copied into auto before the paid request, so longBook sees
                        // the new choice.
                        if (autoCb.getVisibility() == View.VISIBLE) {
                            SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY,
                                    auto = autoCb.isChecked());
                        }
                        getChapter(currentChapter);
                    }
                } else {//没登入
                    getWindow().setWindowAnimations(android.R.style.Animation_Activity);
                    Intent intent = new Intent(ReadActivity.this, LoginActivity.class);
                    if (Build.VERSION.SDK_INT >= 16) {
                        startActivityForResult(intent, 1001, null);
                    }
                }
            }
        });

        if (isFromSD) {
            // Local books have no detail page or download, so both buttons are hidden.
            gone(mTvBookReadIntroduce, mTvBookReadDownload);
        } else {
            // The cached table of contents is shown first. It is refreshed from the network when
            // it is empty or a connection exists, and used as-is offline or when that request fails.
            mChapterList.addAll(CacheManager.getInstance().getTocList(this, bookId));
            if (mChapterList.isEmpty()) {
                getBookChapters();
            } else if (NetworkUtils.isConnected(this)) {
                getBookChapters();
            } else {
                initListUI();
            }
        }
    }

    @Override
    public void findView() {
        // curTheme is read first, because initAASet and setThemeColor colour the menus and text
        // from it.
        curTheme = SettingManager.getInstance().getReadTheme();
        decorView = getWindow().getDecorView();
        pay_layout = findViewById(R.id.pay_layout);
        pay_linear_layout = findViewById(R.id.pay_linear_layout);
        mLlBookReadTop = findViewById(R.id.llBookReadTop);
        findViewById(R.id.ivBack).setOnClickListener(this);

        topView = findViewById(R.id.top);
        add_book_case = findViewById(R.id.add_bookcase);
        add_book_case.setOnClickListener(this);
        // The add-to-bookcase button is offered only for books not already collected and with a
        // title; showReadBar and addBookCase read this flag.
        if (CollectionsManager.getInstance().isCollected(bookId) || TextUtils.isEmpty(recommendBooks.title)) {
            isShowAddMark = false;
        }
        statusView = findViewById(R.id.status_bar);

        mTvBookReadTocTitle = findViewById(R.id.tvBookReadTocTitle);
        gone(mTvBookReadTocTitle);
        mTvBookReadIntroduce = findViewById(R.id.tvBookReadIntroduce);

        ImageView lShareTv = (ImageView) findViewById(R.id.share_iv);
        lShareTv.setOnClickListener(this);

        flReadWidget = findViewById(R.id.flReadWidget);
        mTvBookReadMode = findViewById(R.id.tvBookReadMode);
        mTvBookReadDownload = findViewById(R.id.tvBookReadDownload);


        mLlBookReadBottom = findViewById(R.id.llBookReadBottom);
        mRlBookReadRoot = findViewById(R.id.rlBookReadRoot);
        mTvDownloadProgress = findViewById(R.id.tvDownloadProgress);
        rlReadAaSet = findViewById(R.id.rlReadAaSet);

        seekBarLightness = (SeekBar) findViewById(R.id.seekbarLightness);
        seekBarFontSize = (SeekBar) findViewById(R.id.seekbarFontSize);
        rlReadMark = (LinearLayout) findViewById(R.id.rlReadMark);
        lvMark = (ListView) findViewById(R.id.lvMark);
        cbVolume = (CheckBox) findViewById(R.id.cbVolume);
        cbAutoBrightness = (CheckBox) findViewById(R.id.cbAutoBrightness);
        gvTheme = (GridView) findViewById(R.id.gvTheme);
        chapterLv = (ListView) findViewById(R.id.chapter_lv);
        priceTv = (TextView) findViewById(R.id.price);
        yueTv = (TextView) findViewById(R.id.yue);
        not_enough = (TextView) findViewById(R.id.not_enough);
        buy = (TextView) findViewById(R.id.buy);
        last_chapter = (TextView) findViewById(R.id.last_chapter);
        next_chapter = (TextView) findViewById(R.id.next_chapter);
        chapterSb = (SeekBar) findViewById(R.id.chapterSeekBar);
        autoCb = findViewById(R.id.open_auto_buy);


        mTvBookReadIntroduce.setOnClickListener(this);
        mTvBookReadMode.setOnClickListener(this);
        findViewById(R.id.tvBookReadSettings).setOnClickListener(this);
        findViewById(R.id.tvBookMark).setOnClickListener(this);
        findViewById(R.id.tvBookReadToc).setOnClickListener(this);
        findViewById(R.id.ivBrightnessMinus).setOnClickListener(this);
        findViewById(R.id.ivBrightnessPlus).setOnClickListener(this);
        findViewById(R.id.tvFontsizeMinus).setOnClickListener(this);
        findViewById(R.id.tvFontsizePlus).setOnClickListener(this);
        findViewById(R.id.tvAddMark).setOnClickListener(this);
        findViewById(R.id.tvClear).setOnClickListener(this);

        // The loading dialog opened here is closed by showChapterRead or by the error path of a
        // chapter or table-of-contents request.
        showDialog();
    }


    /**
     * 设置阅读主题色
     *
     * @param id 要跟随设置的主题id
     */
    private void setMenuColor(int id) {
        int color = ThemeManager.getThemeColorDark(id);
        rlReadAaSet.setBackgroundColor(color);
        topView.setBackgroundColor(color);
        mLlBookReadBottom.setBackgroundColor(color);
        rlReadMark.setBackgroundColor(color);
        statusView.setBackgroundColor(color);
    }


    private void initTocList() {
        // The adapter is rebuilt on every call. It highlights currentChapter, and for local books
        // it is switched into its setEpub(true) mode.
        mTocListAdapter = new TocListAdapter(this, mChapterList, bookId, currentChapter);
        if (isFromSD) {
            mTocListAdapter.setEpub(true);
        }
        chapterLv.setAdapter(mTocListAdapter);
        chapterLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                skipChapter(position);
            }
        });


        // The seek bar runs from 0 to size - 1, so 120 chapters give positions 0 to 119. The
        // next-chapter button uses this maximum as its end check.
        chapterSb.setMax(mChapterList.size() - 1);
        chapterSb.setProgress(currentChapter);
        chapterSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Chapter numbers are shown to the reader as index + 1, so position 0 reads as
                    // chapter 1.
                    ToastUtils.showCenterToast("第 " + (progress + 1) + " 章");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the user drags, isHideReadBar is false. On release it becomes true before
                // skipChapter runs, so jumping from the seek bar closes the menus.
                isHideReadBar = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isHideReadBar = true;
                skipChapter(seekBar.getProgress());
            }
        });
        last_chapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentChapter is changed before skipChapter is called, which copies this new
                // value into oldCurrentChapter.
                if (currentChapter > 0) {
                    currentChapter--;
                    isHideReadBar = false;
                    ToastUtils.showCenterToast("第 " + (currentChapter + 1) + " 章");
                    skipChapter(currentChapter);
                } else {
                    ToastUtils.showCenterToast("没有上一章了");
                }
            }
        });
        next_chapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentChapter != chapterSb.getMax()) {
                    currentChapter++;
                    isHideReadBar = false;
                    ToastUtils.showCenterToast("第 " + (currentChapter + 1) + " 章");
                    skipChapter(currentChapter);
                } else {
                    ToastUtils.showCenterToast("没有下一章了");
                }
            }
        });
    }

    /**
     * 跳转到指定章节，从position开始阅读，（会有网络请求，章节内容）
     * 将该章设置为当前选中章节，加载章节内容，缓存上下章节内容
     *
     * @param position
     */
    private void skipChapter(int position) {
        // The table of contents and its title are closed first, because a jump can start from that
        // list.
        gone(mTvBookReadTocTitle, chapterLv);
        oldCurrentChapter = currentChapter;
        currentChapter = position;
        mTocListAdapter.setCurrentChapter(currentChapter);
        // Clearing startRead lets the following showChapterRead call move the page widget to the
        // new chapter.
        startRead = false;
        chapterSb.setProgress(position);
        // readCurrentChapter decides between the cache and the network. Neighbour prefetch follows
        // only for network books, since a local book already has every chapter in its text.
        readCurrentChapter();   // 加载当前文章内容
        if (isHideReadBar) {
            hideReadBar();
        }
        if (!isFromSD) {
            cacheLastNextChapter(); // 缓存上下章节内容
        }
    }

    /**
     * 初始化设置选项面板
     */
    private void initAASet() {
        // The root, the menus and the status strip take the saved theme before any chapter is
        // drawn.
        ThemeManager.setReaderTheme(curTheme, mRlBookReadRoot);
        setMenuColor(curTheme);
        seekBarFontSize.setMax(10);
        int fontSizePx = SettingManager.getInstance().getReadFontSize();
        // This maps the stored font size back to the 0..10 slider (calcFontSize sets 12 + 1.2 *
        // progress dp). For example, 24 dp gives (24 - 12) / 1.2 = 10.
        int progress = Math.round((ScreenUtils.pxToDpInt(fontSizePx) - 12) / 1.2f);
        seekBarFontSize.setProgress(progress);
        seekBarFontSize.setOnSeekBarChangeListener(new SeekBarChangeListener());
        seekBarLightness.setMax(100);
        // The listener is attached before setProgress. The resulting callback has fromUser false,
        // which SeekBarChangeListener ignores, so start-up does not write the brightness back.
        seekBarLightness.setOnSeekBarChangeListener(new SeekBarChangeListener());
        seekBarLightness.setProgress(SettingManager.getInstance().getReadBrightness());
        // Turning on auto brightness also saves the flag and disables the slider; turning it off
        // restores the saved reading brightness.
        if (SettingManager.getInstance().isAutoBrightness()) {
            startAutoLightness();
        } else {
            stopAutoLightness();
        }

        // setChecked runs before each listener is attached, so restoring the saved state does not
        // fire a change.
        cbVolume.setChecked(SettingManager.getInstance().isVolumeFlipEnable());
        cbVolume.setOnCheckedChangeListener(new CheckBoxChangeListener());
        cbAutoBrightness.setChecked(SettingManager.getInstance().isAutoBrightness());
        cbAutoBrightness.setOnCheckedChangeListener(new CheckBoxChangeListener());

        gvAdapter = new ReadThemeAdapter(this, ThemeManager.getReaderThemeData(), curTheme);
        gvTheme.setAdapter(gvAdapter);
        gvTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a colour theme always leaves night mode, because changedMode is called
                // with false.
                changedMode(false, position);
            }
        });
    }

    /**
     * 初始化翻页样式
     */
    private void initPagerWidget() {
        LogUtils.e("initPagerWidget============");
        // A new PageWidget is built on each call over the shared chapter list. Its callbacks come
        // back through ReadListener.
        mPageWidget = new PageWidget(this, bookId, mChapterList, new ReadListener());
        setThemeColor();
        mPageWidget.pagefactory.setLocalPath(localCachePath);

        // The page count is never below 1, even when the chapter list is empty.
        mPageWidget.setCount(mChapterList.isEmpty() ? 1 : mChapterList.size());
        mPageWidget.setPageTurning(SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getInt(
                StaticKey.SharedPreferencesPKey.PagerTurnningSharedPreferencesKey));


        // The time-tick and battery actions were added to intentFilter in initBookData. The
        // receiver ignores broadcasts while mPageWidget is null.
        registerReceiver(receiver, intentFilter);
        // The mode button offers the opposite of the current mode: in night mode it shows the day
        // label and a sun icon, otherwise the night label and a moon icon.
        mTvBookReadMode.setText(getString(isNight ? R.string.book_read_mode_day_manual_setting
                : R.string.book_read_mode_night_manual_setting));
        Drawable drawable = ContextCompat.getDrawable(this, isNight ? R.drawable.sun_icon : R.drawable.night_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvBookReadMode.setCompoundDrawables(null, drawable, null, null);
        // Removing existing children lets a rebuilt widget replace an earlier one when the table
        // of contents is loaded twice, once from cache and once from the network.
        flReadWidget.removeAllViews();
        flReadWidget.addView(mPageWidget);
    }

    /**
     * The night flag is read from preferences, not from the field, so the value saved by
     * changedMode or the mode button is the one applied. Night colours override any theme.
     * Otherwise themes 0–3 and 5 have their own colours, and 4 or any other value falls to the
     * default day colours.
     */
    private void setThemeColor() {
        LogUtils.e("setThemeColor===========");
        isNight = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
        int color;
        // color_buy tints the buy button and the auto-buy checkbox, and color fills the pay panel
        // behind them.
        int color_buy;
        if (isNight) {
            mPageWidget.setTextColor(
                    ContextCompat.getColor(this, R.color.chapter_content_night_read),
                    ContextCompat.getColor(this, R.color.chapter_title_night_read));
            color = R.color.md_grey_800_night;
            color_buy = R.color.chapter_content_night_read;
        } else {
            LogUtils.e(curTheme);
            switch (curTheme) {
                case 0:
                    mPageWidget.setTextColor(
                            ContextCompat.getColor(this, R.color.read_theme_pink_text_color),
                            ContextCompat.getColor(this, R.color.read_theme_pink_dark));
                    color_buy = R.color.read_theme_pink_text_color;
                    color = R.color.read_theme_pink_dark;
                    break;
                case 1:
                    mPageWidget.setTextColor(
                            ContextCompat.getColor(this, R.color.read_theme_white_text_color),
                            ContextCompat.getColor(this, R.color.read_theme_white_dark));
                    color_buy = R.color.read_theme_white_text_color;
                    color = R.color.read_theme_white_dark;
                    break;
                case 2:
                    mPageWidget.setTextColor(
                            ContextCompat.getColor(this, R.color.read_theme_yellow_text_color),
                            ContextCompat.getColor(this, R.color.read_theme_yellow_dark));
                    color_buy = R.color.read_theme_yellow_text_color;
                    color = R.color.read_theme_yellow_dark;
                    break;
                case 3:
                    mPageWidget.setTextColor(
                            ContextCompat.getColor(this, R.color.read_theme_green_text_color),
                            ContextCompat.getColor(this, R.color.read_theme_green_dark));
                    color_buy = R.color.read_theme_green_text_color;
                    color = R.color.read_theme_green_dark;
                    break;
                case 5:
                    mPageWidget.setTextColor(
                            ContextCompat.getColor(this, R.color.read_theme_gray_text_color),
                            ContextCompat.getColor(this, R.color.read_theme_gray_dark));
                    color_buy = R.color.read_theme_gray_text_color;
                    color = R.color.read_theme_gray_dark;
                    break;
                default:
                    mPageWidget.setTextColor(
                            ContextCompat.getColor(this, R.color.chapter_content_day),
                            ContextCompat.getColor(this, R.color.chapter_title_day));
                    color_buy = R.color.chapter_content_day;
                    color = R.color.chapter_title_day;
                    break;
            }
        }
        mPageWidget.pagefactory.convertBatteryBitmap();
        // setButtonTintList exists only from API 21; older devices keep the checkbox's default
        // tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            autoCb.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, color_buy)));
        }
        buy.setBackgroundColor(ContextCompat.getColor(this, color_buy));
        pay_linear_layout.setBackgroundColor(ContextCompat.getColor(this, color));

    }

    /**
     * 请求文章模块的目录列表
     */
    private void getBookChapters() {
        EventBus.getDefault().post(new MessageEvent(6));
        // The token is appended only when user info exists, so a guest receives the table of
        // contents without per-user purchase state.
        String path = Api.INDEX_PATH + "&act=mulu&bid=" + recommendBooks.id;
        if (Constant.getUserInfo() != null)
            path += "&token=" + Constant.getUserInfo().getToken();
        OkHttpUtils
                .get()
                .url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<BookChaptersEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideDialog();
                        // The dialog is shown only while the activity is alive. isDestroyed exists
                        // from API 17, so older versions skip that check.
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || (!ReadActivity.this.isDestroyed())) {
                            // Without an answer the cached table of contents, if any, is read as it is.
                            if (mChapterList.isEmpty()) {
                                DialogUtils.showTextDialog(ReadActivity.this, "目录请求失败，请检查网络连接");
                            } else {
                                initListUI();
                            }
                        }
                    }

                    @Override
                    public void onResponse(BookChaptersEntity response, int id) {
                        if (response != null) {
                            // reLoginRequestCode selects what is retried after logging in again: 9002
                            // reloads the table of contents and 9003 refetches the chapter.
                            if (NetworkUtils.isExitLogin(response.getResult_code())) {
                                reLoginRequestCode = 9002;
                                showReLoginDialog();
                            } else {
                                if (response.getResult_code() == 1 && response.getData() != null) {
                                    // The list is refilled in place and saved as the new cached
                                    // table of contents before the UI is rebuilt from it.
                                    mChapterList.clear();
                                    mChapterList.addAll(response.getData());
                                    CacheManager.getInstance().saveTocList(ReadActivity.this, bookId, mChapterList);
                                    initListUI();
                                    // A purchase that was pending when the table of contents was
                                    // reloaded, such as a VIP login from request 1001, resumes by
                                    // clicking buy again.
                                    if (isBuy) {
                                        buy.performClick();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Builds the chapter list and page widget, then picks the start chapter. The intent's choice
     * is also saved as progress with offsets 0 and 0, so a later resume begins at the top of that
     * chapter.
     */
    private void initListUI() {
        initTocList();
        initPagerWidget();
        if (skipToChapter > -1) {
            currentChapter = skipToChapter;
            SettingManager.getInstance().saveReadProgress(bookId, currentChapter, 0, 0);
        } else if (skipToChapter == -3) {
            currentChapter = mChapterList.size() - 1; // 从最后一章开始
            SettingManager.getInstance().saveReadProgress(bookId, currentChapter, 0, 0);
        } else {
            // The saved progress array holds the chapter index first; only that index is used
            // here.
            int[] pos = SettingManager.getInstance().getReadProgress(bookId);
            currentChapter = pos[0];
        }
        chapterSb.setProgress(currentChapter);
        skipChapter(currentChapter);    //显示当前章节内容
    }

    public void showReLoginDialog() {
        // A single dialog instance is reused; reLoginRequestCode is read when the button is clicked, so
        // the latest failing request decides the retry.
        if (reLogin_dialog != null) {
            if (!reLogin_dialog.isShowing())
                reLogin_dialog.show();
            return;
        }
        // The dialog cannot be cancelled, so the reader must either log in again or log out.
        reLogin_dialog = new Dialog(this, R.style.MyDialog_NetWork);
        View view = LayoutInflater.from(this).inflate(R.layout.relogin_layout, null);
        view.findViewById(R.id.re_login)
                .setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ReadActivity.this, LoginActivity.class);
                        startActivityForResult(intent, reLoginRequestCode, null);
                        reLogin_dialog.dismiss();
                    }
                });
        view.findViewById(R.id.exit_login)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logging out clears the user in memory and in the local cache, then
                        // reloads the chapter as a guest.
                        Constant.setUserInfo(null);
                        Constant.sLocalACache.remove(StaticKey.ACacheKey.USER_INFO);
                        ToastUtils.showToast("退出登录");
                        reLogin_dialog.dismiss();
                        readCurrentChapter();
                    }
                });
        reLogin_dialog.setContentView(view);
        reLogin_dialog.setCancelable(false);
        reLogin_dialog.show();
    }

    public void hideReLoginDialog() {
        if (reLogin_dialog != null)
            reLogin_dialog.dismiss();
    }

    /**
     * 开始获取对应文章的内容网络请求
     *
     * @param id 章节(索引号）
     */
    private void getChapter(int id) {
        // Only a request for the current chapter shows the loading dialog; neighbour prefetches
        // run silently. isCanShowDialog skips the dialog once, when onChapterChanged clears it,
        // and is reset to true here.
        if (id == currentChapter) {
            if (isCanShowDialog) {
                showDialog();
            }
            isCanShowDialog = true;
        }
        if (is_short) {
            shortBook(id);
        } else {
            longBook(id);
        }
    }

    private void shortBook(final int pFinalId) {
        // For short books, the token is sent only with pay=1. An already owned chapter (state 1)
        // asks for the paid content whenever the reader is logged in.
        String path = Api.INDEX_PATH + "&act=shortarc&id=" + mChapterList.get(pFinalId).getId() + "&source=2";
        // Free chapters (vip "0") always ask with pay=0. Paid chapters ask with pay=1 for a
        // logged-in reader when the chapter is marked owned or the buy button was pressed;
        // otherwise they ask with pay=0.
        if (mChapterList.get(pFinalId).getVip().equals("0"))
            path += "&pay=0";
        else {
            if (mChapterList.get(pFinalId).getState() == 1 && Constant.isLogin()) {
                path += "&pay=1&token=" + Constant.getUserInfo().getToken();
            } else {
                if (Constant.isLogin() && isBuy) {
                    path += "&pay=1&token=" + Constant.getUserInfo().getToken();
                } else
                    path += "&pay=0";
            }
        }

        OkHttpUtils
                .get()
                .url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<ChapterEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideDialog();
                        gone(pay_layout);
                        // Only a failure for the current chapter shows the error. Seek bar, list
                        // selection and currentChapter go back to oldCurrentChapter and the pay
                        // panel is rechecked; a failed prefetch changes nothing.
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || (!ReadActivity.this.isDestroyed())) {
                            if (pFinalId == currentChapter) {
                                DialogUtils.showTextDialog(ReadActivity.this, "章节请求失败，请检查网络连接");
                                chapterSb.setProgress(oldCurrentChapter);
                                mTocListAdapter.setCurrentChapter(oldCurrentChapter);
                                chapterLv.setSelection(oldCurrentChapter);
                                currentChapter = oldCurrentChapter;
                                isShowPay(currentChapter);
                            }
                        }
                    }

                    @Override
                    public void onResponse(ChapterEntity response, int d) {
                        hideDialog();
                        if (response != null) {
                            if (NetworkUtils.isExitLogin(response.getResult_code())) {
                                reLoginRequestCode = 9003;
                                showReLoginDialog();
                            } else {
                                if (response.getResult_code() == 1 && response.getData() != null) {
                                    // The received text passes through MD5.DecipheringArtical
                                    // before any other change.
                                    String txt = MD5.DecipheringArtical(response.getData().getTxt());
                                    // 解决第一行多出一个空格行问题
                                    if (txt.contains("　　　　"))
                                        txt = txt.replaceAll("　　　　", "　　");
                                    // 添加章节标题
                                    txt = mContext.getString(R.string.befor_title_mark) + "\r\n" + mChapterList.get(pFinalId).getTitle() + "\r\n" + mContext.getString(R.string.behind_title_mark) + "\r\n" + txt;
                                    response.getData().setTxt(txt.trim());

                                    // dy tells the purchase outcome. A value of 1 on a VIP chapter
                                    // is a purchase, and isShortBuy marks the whole book bought. A
                                    // value of 0 carries the whole-book price in bi.
                                    if (response.getData().getDy() == 1) {  //购买
                                        if (mChapterList.get(pFinalId).getVip().equals("1")) {
                                            isShortBuy();
                                        }
                                    } else if (response.getData().getDy() == 2) {//已购买
                                    } else if (response.getData().getDy() == 0) {//不需要购买
                                        price = response.getData().getBi();
                                    }

                                    // The pay panel is updated only when the response is for the
                                    // chapter still being read.
                                    if (pFinalId == currentChapter) {
                                        isShowPay(currentChapter);
                                    }

                                    // Responses are matched to the neighbouring chapters by
                                    // chapter id, not by index. A prefetch for the previous or
                                    // next chapter is saved under its own index and not displayed.
                                    // The current chapter's response is stored and shown; a late
                                    // answer for a chapter left behind is dropped.
                                    if ((currentChapter > 0 &&
                                            mChapterList.get(pFinalId).getId()
                                                    .equals(mChapterList.get(currentChapter - 1).getId()))) {
                                        CacheManager.getInstance().saveChapterFile(bookId, pFinalId, response.getData());
                                    } else if (currentChapter < mChapterList.size() - 1 &&
                                            mChapterList.get(pFinalId).getId()
                                                    .equals(mChapterList.get(currentChapter + 1).getId())) {
                                        CacheManager.getInstance().saveChapterFile(bookId, pFinalId, response.getData());
                                    } else if (pFinalId == currentChapter) {
                                        CacheManager.getInstance()
                                                .saveChapterFile(bookId, currentChapter, response.getData());
                                        showChapterRead(currentChapter);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void longBook(final int id) {
        String path;
        // Long books use the "arc" action, where short books use "shortarc". Both take the
        // chapter's server id.
        path = Api.INDEX_PATH + "&act=arc&id=" + mChapterList.get(id).getId() + "&source=2";

        if (mChapterList.get(id).getVip().equals("0"))
            path += "&pay=0";
        else {
            if (Constant.isLogin()) {
                // A paid request is sent only for the current chapter or the one after it, and
                // only when auto-buy is on or buy was pressed. Example: reading index 5 with auto
                // on, a request for 6 asks pay=1, but one for 4 asks pay=0.
                if (id == currentChapter || id == currentChapter + 1) {
                    if (!auto && !isBuy) {
                        isBuy = false;
                        path += "&pay=0";
                    } else {
                        isBuy = true;
                        path += "&pay=1";
                    }
                } else {
                    path += "&pay=0";
                }
            } else {
                path += "&pay=0";
            }
        }
        // The purchase flag is captured per request. The callback then marks only chapters that
        // this request paid for, even if isBuy changes before the answer arrives.
        final boolean buy = isBuy;
        // Unlike shortBook, the token is sent with every request while logged in, including pay=0
        // ones.
        if (Constant.isLogin())
            path += "&token=" + Constant.getUserInfo().getToken();

        OkHttpUtils
                .get()
                .url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<ChapterEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int pid) {
                        hideDialog();
                        gone(pay_layout);
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || (!ReadActivity.this.isDestroyed())) {
                            if (id == currentChapter) {
                                DialogUtils.showTextDialog(ReadActivity.this, "章节请求失败，请检查网络连接");
                                chapterSb.setProgress(oldCurrentChapter);
                                mTocListAdapter.setCurrentChapter(oldCurrentChapter);
                                chapterLv.setSelection(oldCurrentChapter);
                                currentChapter = oldCurrentChapter;
                            }
                        }
                    }

                    @Override
                    public void onResponse(ChapterEntity response, int pid) {
                        hideDialog();
                        if (response != null) {
                            if (NetworkUtils.isExitLogin(response.getResult_code())) {
                                reLoginRequestCode = 9003;
                                showReLoginDialog();
                            } else {
                                if (response.getResult_code() == 1 && response.getData() != null) {
                                    String txt = MD5.DecipheringArtical(response.getData().getTxt());
                                    // 解决第一行多出一个空格行问题
                                    if (txt.contains("　　　　"))
                                        txt = txt.replaceAll("　　　　", "　　");
                                    // 添加章节标题
                                    txt = mContext.getString(R.string.befor_title_mark) + "\r\n" + mChapterList.get(id).getTitle() + "\r\n" + mContext.getString(R.string.behind_title_mark) + "\r\n" + txt;
                                    response.getData().setTxt(txt.trim());

                                    // 返回的仍是VIP章节而本地记录为VIP用户，视为VIP已过期
                                    if (response.getData().getVip().equals("1") && !is_short) {
                                        if (Constant.getUserInfo() != null && Constant.getUserInfo().getVip() == 1) {
                                            // Refreshes the user info, clears the stored VIP flag
                                            // and reloads the table of contents, so the chapter
                                            // states match a non-VIP account.
                                            PublicApiUtils.getNewInfo(ReadActivity.this);
                                            SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.IS_VIP, false);
                                            getBookChapters();
                                            ToastUtils.showLongToast("您的vip已过期");
                                        }
                                    }

                                    if (response.getData().getDy() == 1) {  //购买
                                        if (mChapterList.get(id).getVip().equals("1")) {
                                            // A purchase counts only for a VIP chapter and only
                                            // when this request asked to pay.
                                            isBuy(id, buy);
                                        }
                                    } else if (response.getData().getDy() == 2) {//已购买
                                    } else if (response.getData().getDy() == 0) {//不需要购买
                                    }

                                    // The pay panel is updated only when the answer is for the
                                    // chapter on screen.
                                    if (id == currentChapter) {
                                        isShowPay(currentChapter);
                                    }

                                    // Same routing as in shortBook: neighbour prefetches are only
                                    // cached, and the current chapter is saved and shown.
                                    if ((currentChapter > 0 &&
                                            mChapterList.get(id).getId()
                                                    .equals(mChapterList.get(currentChapter - 1).getId()))) {
                                        CacheManager.getInstance().saveChapterFile(bookId, id, response.getData());
                                    } else if (currentChapter < mChapterList.size() - 1 &&
                                            mChapterList.get(id).getId()
                                                    .equals(mChapterList.get(currentChapter + 1).getId())) {
                                        CacheManager.getInstance().saveChapterFile(bookId, id, response.getData());
                                    } else if (id == currentChapter) {
                                        CacheManager.getInstance()
                                                .saveChapterFile(bookId, currentChapter, response.getData());
                                        showChapterRead(currentChapter);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private synchronized void isBuy(int id, boolean pIsBuy) {
        // Marks one chapter bought and refreshes the list. It clears startRead so the following
        // showChapterRead moves the widget to the paid text, clears isBuy so later chapters need
        // auto-buy or a new click, and refreshes user info for the new balance.
        if (pIsBuy) {
            mChapterList.get(id).setState(1);
            mTocListAdapter.notifyDataSetChanged();
            startRead = false;
            isBuy = false;
            PublicApiUtils.getNewInfo(this);
        }
    }

    private synchronized void isShortBuy() {
        // Every chapter is marked bought, because a short book is paid for as a whole. isBuy is
        // left unchanged here.
        for (BookChaptersEntity.BookChapterBean chaptersBean : mChapterList) {
            chaptersBean.setState(1);
        }
        mTocListAdapter.notifyDataSetChanged();
        startRead = false;
        PublicApiUtils.getNewInfo(this);
    }

    /**
     * 读取当前章节内容
     */
    public void readCurrentChapter() {
        // The decision order is: local books show at once. Cached VIP chapters not yet bought show
        // the cached text with the pay panel, unless a logged-in long-book reader has auto-buy on,
        // in which case a paid request is made. Other cached chapters show if longer than 1000
        // characters and are fetched again otherwise. Uncached chapters are fetched. For example,
        // a cached free chapter of 800 characters is requested again.
        if (isFromSD) {
            showChapterRead(currentChapter);
        } else if (CacheManager.getInstance().getChapterFile(bookId, currentChapter) != null) {//本地
            if (mChapterList.get(currentChapter).getVip().equals("1") && mChapterList.get(currentChapter).getState() == 0) {//vip
                if (is_short) { //整本
                    showChapterRead(currentChapter);
                    isShowPay(currentChapter);
                } else { //长篇
                    if (Constant.isLogin()) {
                        if (auto) {
                            getChapter(currentChapter);
                        } else {
                            showChapterRead(currentChapter);
                            isShowPay(currentChapter);
                        }
                    } else {
                        showChapterRead(currentChapter);
                        isShowPay(currentChapter);
                    }
                }
            } else {
                if (CacheManager.getInstance().getChapterFile(bookId, currentChapter).length() > 1000) {
                    showChapterRead(currentChapter);
                    isShowPay(currentChapter);
                } else {
                    getChapter(currentChapter);
                }
            }
        } else {//访问网络
            getChapter(currentChapter);
            mTocListAdapter.setCurrentChapter(currentChapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results come back by request code: 1001 login, 1002 recharge, 9002 and 9003 retries
        // after re-login, 5471 the system-settings grant. 1005 adds the book to the bookcase when
        // logged in and closes the reader otherwise, then reloads the table of contents.
        switch (requestCode) {
            case 1001:  //登入返回
                if (Constant.isLogin()) {
                    hideReadBar();
                    // A VIP reader reloads the table of contents with isBuy true; getBookChapters
                    // clicks buy again once the list arrives. Other readers click buy at once.
                    if (Constant.isVip()) {
                        getBookChapters();
                        isBuy = true;
                    } else
                        buy.performClick();
                }
                break;
            case 1002:  //充值
                // The chapter is fetched again only when PayActivity returns result code 1002.
                if (resultCode == 1002) {
                    hideReadBar();
                    getChapter(currentChapter);
                }
                break;
            case 1005:
                if (Constant.isLogin()) {
                    addBookCase(recommendBooks);
                } else {
                    finishThis();
                }
                getBookChapters();
                break;
            case 9002:
                getBookChapters();
                break;
            case 9003:
                getChapter(currentChapter);
                break;
            case 5471:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(this)) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5 * 60 * 1000);
                    }
                }
                break;

        }
    }

    /**
     * 阅读指定章节
     * mPageWidget跳转到指定章节
     * 设置当前章节顺序
     * 关闭对话框
     * @param chapter
     */
    public synchronized void showChapterRead(int chapter) {
        // Only the first call after startRead is cleared moves the widget. The first use
        // initialises it with the theme, and later uses jump to the chapter. Repeated calls just
        // close the dialog.
        if (!startRead) {
            startRead = true;
            currentChapter = chapter;
            if (!mPageWidget.isPrepared) {
                mPageWidget.init(curTheme);
            } else {
                mPageWidget.jumpToChapter(currentChapter);
            }
        }
        hideDialog();
    }

    private synchronized void hideReadBar() {
        gone(mTvDownloadProgress, mLlBookReadBottom, mLlBookReadTop, add_book_case, rlReadAaSet, rlReadMark);
        // The menus hide at once and the status bar 200 ms later, and only if showReadBar was the
        // one that showed it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowStateBar) {
                    hideStatusBar();
                    isShowStateBar = false;
                }
            }
        }, 200);
    }

    private synchronized void showReadBar() {
        // The status bar is shown first and the menus 200 ms later. The add-to-bookcase button
        // appears only while isShowAddMark allows it.
        showStatusBar();
        isShowStateBar = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                visible(mLlBookReadBottom, mLlBookReadTop);
                if (isShowAddMark) {
                    visible(add_book_case);
                }
            }
        }, 200);
    }

    /**
     * 切换阅读对话框的显示
     */
    private synchronized void toggleReadBar() {
        // The top menu's visibility decides which way the toggle goes.
        if (isVisible(mLlBookReadTop)) {
            hideReadBar();
        } else {
            showReadBar();
        }
    }

    private void finishThis() {
        // The same choice as in getLayoutId: a reader opened without a start chapter fades out,
        // otherwise the standard activity animation is used.
        if (skipToChapter == -1) {
            getWindow().setWindowAnimations(R.style.Fade_Activity);
        } else {
            getWindow().setWindowAnimations(android.R.style.Animation_Activity);
        }
        finish();
    }

    /**
     * 换肤显示图标替换
     *
     * @param pIsNight
     */
    private void changedMode(boolean pIsNight, int position) {
        // The night flag is saved before setThemeColor reads it back, so the new mode takes effect
        // in the same call.
        SharedPreferencesUtil.getInstance().putBoolean("isNight", pIsNight);
        if (pIsNight) {
            // Night mode loads the "night" skin and uses ThemeManager.NIGHT, and position is
            // unused. Day mode restores the default skin and saves position as the reading theme.
            SkinCompatManager.getInstance().loadSkin("night", 1);
            curTheme = ThemeManager.NIGHT;
        } else {
            SkinCompatManager.getInstance().restoreDefaultTheme();
            curTheme = position;
            SettingManager.getInstance().saveReadTheme(curTheme);
            gvAdapter.select(curTheme);
        }
        mPageWidget.setTheme(curTheme);
        mTvBookReadMode.setText(getString(pIsNight ? R.string.book_read_mode_day_manual_setting
                : R.string.book_read_mode_night_manual_setting));
        Drawable drawable = ContextCompat.getDrawable(this, pIsNight ? R.drawable.sun_icon : R.drawable.night_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvBookReadMode.setCompoundDrawables(null, drawable, null, null);
        setThemeColor();
        ThemeManager.setReaderTheme(curTheme, mRlBookReadRoot);
        setMenuColor(curTheme);
        ViewUtils.setListDivider(chapterLv, 0.5f);
    }

    private void updateMark() {
        // The adapter and click handler are created once. Later calls only reload the marks.
        if (mMarkAdapter == null) {
            mMarkAdapter = new BookMarkAdapter(this, new ArrayList<BookMark>());
            lvMark.setAdapter(mMarkAdapter);
            lvMark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BookMark mark = (BookMark) mMarkAdapter.getItem(position);
                    if (mark != null) {
                        // Bookmarks store 1-based chapter numbers, so 1 is subtracted to get the
                        // list index.
                        currentChapter = mark.chapter - 1;
                        skipChapter(currentChapter);
                        hideReadBar();
                    } else {
                        ToastUtils.showSingleToast("书签无效");
                    }
                }
            });
        }
        mMarkAdapter.clear();
        List<BookMark> lMarkList = SettingManager.getInstance().getBookMarks(bookId);
        if (lMarkList != null && lMarkList.size() > 0) {
            // Marks are shown in reverse of the stored order.
            Collections.reverse(lMarkList);
            mMarkAdapter.addAll(lMarkList);
        }
    }

    private void showJoinBookShelfDialog(Recommend.RecommendBooks bean) {
        // Books the reader asked not to be reminded about close without the dialog.
        if (SQLUtils.selectNotRemind().contains(bean.id)) {
            finishThis();
        } else {
            initJoinDialog();
        }
    }

    private void initJoinDialog() {
        final JoinBookCaseDialog mJoinBookCaseDialog = new JoinBookCaseDialog(this);
        mJoinBookCaseDialog.not_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJoinBookCaseDialog.not_remind.isChecked()) { //1.判断是否不再提醒
                    // Stored by book id, so the prompt is skipped for this book from then on.
                    SQLUtils.addIntoNotRemind(recommendBooks.id);
                }
                mJoinBookCaseDialog.dismiss();
                finishThis();
            }
        });

        mJoinBookCaseDialog.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJoinBookCaseDialog.dismiss();
                // Adding from this dialog closes the reader afterwards.
                isBack = true;
                addBookCase(recommendBooks);
            }
        });

        mJoinBookCaseDialog.show();
    }

    private void addBookCase(Recommend.RecommendBooks bean) {
        // When the bookcase flag is false, the shared in-memory list is emptied before this book
        // is added.
        if (!Constant.BOOK_CASE_HAVE_BOOK) {
            Constant.getBookCaseEntityList().clear();
        }

        if (Constant.isLogin())
            PublicApiUtils.addBookCase(this, bean.id);

        bean.recentReadingTime = FormatUtils.getCurrentTimeString("yyyy-MM-dd HH:mm:ss.SSS");
        // A book in state "1" is first removed from the shared list by id and set to state "0", so
        // it is not listed twice. It is then inserted at the front, so the most recently added
        // book comes first.
        if (bean.state.equals("1")) {
            for (Recommend.RecommendBooks lBooks : Constant.getBookCaseEntityList()) {
                if (lBooks.id.equals(bean.id)) {
                    Constant.getBookCaseEntityList().remove(lBooks);
                    break;
                }
            }
            bean.state = "0";
        }
        Constant.getBookCaseEntityList().add(0, bean);

        Constant.BOOK_CASE_HAVE_BOOK = true;
        CollectionsManager.getInstance().add(bean);
        EventBus.getDefault().post(new MessageEvent(11));
        // Adding from the exit prompt closes the reader. Adding from the menu button keeps reading
        // and hides the button from then on.
        if (isBack)
            finishThis();
        else {
            hideReadBar();
            isShowAddMark = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // With volume paging on, the key press is consumed so the volume does not change;
                // the page turns in onKeyUp.
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SettingManager.getInstance().isVolumeFlipEnable()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                toggleReadBar();
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the chapter list, the settings panel or the bookmark panel, in
                // that order, and each of those consumes the key. An open bottom menu is hidden,
                // but the exit handling still continues.
                if (chapterLv.getVisibility() == View.VISIBLE) {
                    gone(chapterLv, mTvBookReadTocTitle);
                    if (!isFromSD) {
                        visible(mTvBookReadIntroduce);
                    }
                    return true;
                } else if (isVisible(rlReadAaSet)) {
                    gone(rlReadAaSet);
                    return true;
                } else if (isVisible(rlReadMark)) {
                    gone(rlReadMark);
                    return true;
                } else if (isVisible(mLlBookReadBottom)) {
                    hideReadBar();
                }
                // Books already collected or without a title close at once. Others show the
                // add-to-bookcase prompt first.
                if (CollectionsManager.getInstance().isCollected(bookId) || TextUtils.isEmpty(recommendBooks.title)) {
                    finishThis();
                } else {
                    showJoinBookShelfDialog(recommendBooks);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume down turns to the next page and volume up to the previous one, but only while
        // volume paging is on.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (SettingManager.getInstance().isVolumeFlipEnable()) {
                mPageWidget.nextPage();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (SettingManager.getInstance().isVolumeFlipEnable()) {
                mPageWidget.prePage();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver is registered only once initPagerWidget has run, so unregistering can
            // throw if no chapter list ever loaded; that exception is ignored.
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
        // Cancels the network requests tagged with this activity. The error callbacks check
        // isDestroyed before showing anything.
        OkHttpUtils.getInstance().cancelTag(this);
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                if (CollectionsManager.getInstance().isCollected(bookId) || TextUtils.isEmpty(recommendBooks.title)) {
                    finishThis();
                } else {
                    showJoinBookShelfDialog(recommendBooks);
                }
                break;
            case R.id.tvBookReadIntroduce:  //显示作品详情
                getWindow().setWindowAnimations(android.R.style.Animation_Activity);
                Intent intent = new Intent(this, BookDetailsActivity.class);
                intent.putExtra("book_id", bookId);
                startActivity(intent);
                break;

            case R.id.share_iv: //邀请
                getWindow().setWindowAnimations(android.R.style.Animation_Activity);
                intent = new Intent(this, InviteActivity.class);
                startActivity(intent);
                break;

            case R.id.add_bookcase:
                isBack = false;
                addBookCase(recommendBooks);
                break;

            case R.id.tvBookReadMode:
                gone(rlReadAaSet, rlReadMark);
                // The stored flag is inverted, saved and mirrored in Constant.isNightTheme.
                // Leaving night mode restores the saved colour theme.
                isNight = !SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
                SharedPreferencesUtil.getInstance().putBoolean("isNight", isNight);
                Constant.isNightTheme = isNight;
                if (isNight) {
                    SkinCompatManager.getInstance().loadSkin("night", 1);
                    changedMode(isNight, -1);
                } else {
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                    changedMode(isNight, SettingManager.getInstance().getReadTheme());
                }
                break;

            case R.id.tvBookReadSettings:
                if (isVisible(mLlBookReadBottom)) {
                    if (isVisible(rlReadAaSet)) {
                        gone(rlReadAaSet);
                    } else {
                        visible(rlReadAaSet);
                        gone(rlReadMark);
                    }
                }
                break;

            case R.id.tvBookMark:
                if (isVisible(mLlBookReadBottom)) {
                    if (isVisible(rlReadMark)) {
                        gone(rlReadMark);
                    } else {
                        gone(rlReadAaSet);
                        updateMark();
                        visible(rlReadMark);
                    }
                }
                break;

            case R.id.tvBookReadToc:
                visible(chapterLv, mTvBookReadTocTitle);
                chapterLv.setSelection(currentChapter);
                break;

            case R.id.ivBrightnessMinus:
                int curBrightness = SettingManager.getInstance().getReadBrightness();
                // Brightness moves in steps of 2 and only while auto brightness is off. Minus acts
                // above 2 and plus below 99, so 98 becomes 100 and 3 becomes 1.
                if (curBrightness > 2) {
                    if (!SettingManager.getInstance().isAutoBrightness()) {
                        seekBarLightness.setProgress(curBrightness - 2);
                        ScreenUtils.setScreenBrightness(curBrightness - 2, this);
                        SettingManager.getInstance().saveReadBrightness(curBrightness - 2);
                    }
                }
                break;
            case R.id.ivBrightnessPlus:
                curBrightness = SettingManager.getInstance().getReadBrightness();
                if (curBrightness < 99) {
                    if (!SettingManager.getInstance().isAutoBrightness()) {
                        seekBarLightness.setProgress(curBrightness + 2);
                        ScreenUtils.setScreenBrightness(curBrightness + 2, this);
                        SettingManager.getInstance().saveReadBrightness(curBrightness + 2);
                    }
                }
                break;

            case R.id.tvFontsizeMinus:
                // calcFontSize ignores values outside 0–10, so the buttons stop at either end of
                // the slider.
                calcFontSize(seekBarFontSize.getProgress() - 1);
                break;

            case R.id.tvFontsizePlus:
                calcFontSize(seekBarFontSize.getProgress() + 1);
                break;

            case R.id.tvAddMark:
                // getReadPos holds the chapter index, the start offset and the end offset. A mark
                // at offset 0 also stores end 0.
                int[] readPos = mPageWidget.getReadPos();
                BookMark mark = new BookMark();
                mark.chapter = readPos[0] + 1;
                mark.startPos = readPos[1];
                if (mark.startPos == 0)
                    mark.endPos = 0;
                else mark.endPos = readPos[2];
                // The title is set only for a chapter number within 1..size; otherwise the mark is
                // saved without a title.
                if (mark.chapter >= 1 && mark.chapter <= mChapterList.size())
                    mark.title = mChapterList.get(mark.chapter - 1).getTitle().trim();
                mark.desc = mPageWidget.getHeadLine();

                // addBookMark returns false when the same mark already exists.
                if (SettingManager.getInstance().addBookMark(bookId, mark)) {
                    updateMark();
                } else {
                    ToastUtils.showSingleToast("书签已存在");
                }
                break;

            case R.id.tvClear://清空书签
                SettingManager.getInstance().clearBookMarks(bookId);
                updateMark();
                break;
            default:
                break;
        }
    }

    /**
     * 缓存当前章节的上一章和下一章内容
     */
    private void cacheLastNextChapter() {
        if (!isFromSD) {
            // Visits the previous and next chapters, skipping indexes outside the list and the
            // current one. With 5 chapters and current 0, only index 1 is checked; with current 4,
            // only index 3.
            for (int i = currentChapter - 1; i <= currentChapter + 1
                    && i <= mChapterList.size(); i++) {
                if (i >= mChapterList.size() || i < 0 || i == currentChapter) {
                    continue;
                }
                // 如果章节内容缓存文件不存在或存在但内容太小了，就加载该章节
                if (CacheManager.getInstance().getChapterFile(bookId, i) == null
                        || CacheManager.getInstance().getChapterFile(bookId, i).length() <= 1000) {
                    getChapter(i);
                }
            }
        }
    }

    /**
     * 判断是否显示支付按钮
     *
     * @param chapter
     */
    private void isShowPay(int chapter) {
        // Free chapters and chapters marked bought unlock paging. A VIP chapter not bought also
        // unlocks if its cached text is longer than 2000 characters; otherwise the pay panel is
        // shown and paging is locked.
        if (mChapterList.get(chapter).getVip().equals("1")) {
            if (mChapterList.get(chapter).getState() == 1) {
                pay_layout.setVisibility(View.GONE);
                mPageWidget.setCanPagerChange(true);
            } else {
                if (CacheManager.getInstance().getChapterFile(bookId, currentChapter) != null
                        && CacheManager.getInstance().getChapterFile(bookId, currentChapter).length() > 2000) {
                    pay_layout.setVisibility(View.GONE);
                    mPageWidget.setCanPagerChange(true);
                } else {
                    pay_layout.setVisibility(View.VISIBLE);
                    mPageWidget.setCanPagerChange(false);

                    // With auto-buy on, the checkbox is hidden; with it off, the box is shown
                    // already ticked.
                    if (SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY, true)) { //自动购买
                        autoCb.setVisibility(View.GONE);
                    } else {
                        autoCb.setVisibility(View.VISIBLE);
                        autoCb.setChecked(true);
                    }

                    if (is_short) {
                        priceTv.setText("价格： " + price + "书币 （注：整本购买，只能书币支付）");
                    } else
                        priceTv.setText("价格： " + mChapterList.get(chapter).getPrice() + "书币 （注：单章购买，优先使用书卷）");
                    if (Constant.isLogin()) {//判断是否登入
                        if (!is_short) {
                            yueTv.setText("余额： " + Constant.getUserInfo().getBi() + "书币  " + Constant.getUserInfo().getVouchers() + "书券");
                            int bi = Constant.getUserInfo().getBi();
                            int value = Constant.getUserInfo().getVouchers();
                            // Long books may pay with coins plus vouchers. For example, 30 coins
                            // and 10 vouchers against a price of 45 gives 40 < 45, so the recharge
                            // label is shown and the buy click goes to PayActivity.
                            if (value + bi < mChapterList.get(chapter).getPrice()) {
                                visible(not_enough);
                                buy.setText("充值并购买本章");
                            } else {
                                gone(not_enough);
                                buy.setText("购买本章");
                            }
                        } else {
                            yueTv.setText("余额： " + Constant.getUserInfo().getBi() + "书币");
                            // Short books compare the whole-book price with coins only.
                            if (Constant.getUserInfo().getBi() < price) {
                                visible(not_enough);
                                buy.setText("充值并购买");
                            } else {
                                gone(not_enough);
                                buy.setText("整本购买");
                            }
                        }

                    } else {
                        yueTv.setText("余额： " + "未登录");
                        buy.setText("登录并购买本章");
                    }
                }
            }
        } else {
            pay_layout.setVisibility(View.GONE);
            mPageWidget.setCanPagerChange(true);
        }
    }

    private void startAutoLightness() {
        // The system brightness, from 0 to 255, is scaled to the 0–100 reading range. For example,
        // 128 gives 12800 / 255 = 50. The slider is disabled while automatic.
        SettingManager.getInstance().saveAutoBrightness(true);
        int value = (int) ScreenUtils.getScreenBrightness(this);
        ScreenUtils.setScreenBrightness((value * 100) / 255, this);
        seekBarLightness.setEnabled(false);
    }

    private void stopAutoLightness() {
        SettingManager.getInstance().saveAutoBrightness(false);
        // Turning automatic off restores and applies the saved reading brightness.
        int value = SettingManager.getInstance().getReadBrightness();
        seekBarLightness.setProgress(value);
        ScreenUtils.setScreenBrightness(value, this);
        seekBarLightness.setEnabled(true);
    }

    /**
     * 设置字体大小
     *
     * @param progress
     */
    private void calcFontSize(int progress) {
        if (progress < 0 || progress > 10) {
            return;
        }
        seekBarFontSize.setProgress(progress);
        // 以屏幕密度进行调节 默认显示12sp
        mPageWidget.setFontSize(ScreenUtils.dpToPxInt(12 + 1.2f * progress));
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mPageWidget != null) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra("level", 0);
                    // The widget receives 100 minus the battery level, so 80 becomes 20.
                    mPageWidget.setBattery(100 - level);
                } else if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    // The time is refreshed on the system's minute tick.
                    mPageWidget.setTime(sdf.format(new Date()));
                }
            }
        }
    }

    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Brightness follows the slider while it is dragged, but only for user moves with
            // automatic brightness off.
            if (seekBar.getId() == seekBarLightness.getId()) {
                if (fromUser && (!SettingManager.getInstance().isAutoBrightness())) {
                    ScreenUtils.setScreenBrightness(progress, ReadActivity.this);
                    SettingManager.getInstance().saveReadBrightness(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Font size changes only when the drag ends. setProgress from the plus and minus
            // buttons fires onProgressChanged, which ignores this bar.
            if (seekBar.getId() == seekBarFontSize.getId()) {
                calcFontSize(seekBar.getProgress());
            }
        }
    }

    private class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == cbVolume.getId()) {
                SettingManager.getInstance().saveVolumeFlipEnable(isChecked);
            } else if (buttonView.getId() == cbAutoBrightness.getId()) {
                // Toggling auto brightness saves the flag and either applies the system level or
                // restores the saved one.
                if (isChecked) {
                    startAutoLightness();
                } else {
                    stopAutoLightness();
                }
            }
        }
    }

    private class ReadListener implements OnReadStateChangeListener {
        @Override
        public void onChapterChanged(int chapter) {
            // Called when paging crosses into another chapter. The seek bar and list follow, then
            // the pay state is settled. For a logged-in reader with auto-buy on, an unbought VIP
            // chapter is requested without a dialog; other cases show or hide the pay panel.
            currentChapter = chapter;
            chapterSb.setProgress(chapter);
            mTocListAdapter.setCurrentChapter(currentChapter);
            if (!isFromSD) {
                if (mChapterList.get(currentChapter).getVip().equals("1") && mChapterList.get(currentChapter).getState() == 0) {//vip
                    if (Constant.isLogin()) {
                        if (auto) {  //自动购买
                            isCanShowDialog = false;
                            getChapter(currentChapter);
                        } else {
                            isShowPay(currentChapter);
                        }
                    } else {
                        isShowPay(currentChapter);
                    }
                } else {
                    isShowPay(currentChapter);
                }
                // Neighbour prefetch runs after every chapter change of a network book.
                cacheLastNextChapter();
            }
        }

        @Override
        public void onPageChanged(int chapter, int page) {
        }

        @Override
        public void onLoadChapterFailure(int chapter) {
            // Clearing startRead lets the response's showChapterRead move the widget to this
            // chapter once it is fetched.
            startRead = false;
            currentChapter = chapter;
            getChapter(chapter);
        }

        @Override
        public void onCenterClick() {
            toggleReadBar();
        }

        @Override
        public void onFlip() {
            // Turning a page closes the menus if they are open.
            if (isVisible(mLlBookReadBottom)) {
                hideReadBar();
            }
        }
    }
}
