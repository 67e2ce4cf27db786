/*
 * Drives the bookshelf home screen. It loads the shelf from the server, merges it with the locally
 * stored collection, and shows the result in a three-column grid backed by the shared list from
 * Constant.getBookCaseEntityList(). Tapping a book plays an opening animation and starts the
 * reader for a result; on return the shelf is reordered and the closing animation runs. Long press
 * or the add menu puts the grid into an edit mode where chosen books are removed locally and on
 * the server. On resume it runs one-off tasks (update check, device info upload, a promotional
 * purchase that goes through login and payment to buyBook), and integer-coded EventBus messages
 * trigger shelf reloads, auto sign-in and header refreshes.
 */
package com.velreria.hongdou.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.activity.BooksClassifyActivity;
import com.velreria.hongdou.activity.LocalBookActivity;
import com.velreria.hongdou.activity.LoginActivity;
import com.velreria.hongdou.activity.PayActivity;
import com.velreria.hongdou.activity.ReadActivity;
import com.velreria.hongdou.activity.SearchActivity;
import com.velreria.hongdou.activity.SettingActivity;
import com.velreria.hongdou.adapter.MyBookRvAdapter;
import com.velreria.hongdou.base.BaseFragment;
import com.velreria.hongdou.entity.BaseEntity;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.entity.ChapterEntity;
import com.velreria.hongdou.entity.ClassListEntity;
import com.velreria.hongdou.entity.VersionEntity;
import com.velreria.hongdou.manager.RefreshViewManager;
import com.velreria.hongdou.publish.VersionResult;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.read.manager.CollectionsManager;
import com.velreria.hongdou.read.manager.SettingManager;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.AppUtils;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.FormatUtils;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.MessageEvent;
import com.velreria.hongdou.utils.NetworkUtils;
import com.velreria.hongdou.utils.PublicApiUtils;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.utils.TimeUtils;
import com.velreria.hongdou.utils.ViewUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.velreria.hongdou.utils.recycleUtils.GridRecycleItemDecoration;
import com.velreria.hongdou.views.AddPopupWindowView;
import com.velreria.hongdou.views.AnimationBookView;
import com.velreria.hongdou.views.PayChannelDialog;
import com.velreria.hongdou.views.RMB2ActivityDialog;
import com.velreria.hongdou.views.ScrollTextView;
import com.velreria.hongdou.views.UpdateDialog;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import skin.support.content.res.SkinCompatResources;

/**
 * 首页fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the reader started in openAnimEnd; its result reorders the shelf and runs
     * the closing animation.
     */
    private static final int READ_BOOK_REQUEST_CODE = 10087;
    /**
     * Request code passed to the re-login dialog; its result reloads the shelf.
     */
    private static final int RE_LOGIN_REQUEST_CODE = 1111;
    /**
     * Request code for the local book picker; its result rebuilds the shared list from
     * CollectionsManager.
     */
    private static final int ADD_LOCAL_BOOK_REQUEST_CODE = 10086;
    /**
     * Adapter over the shared list from Constant.getBookCaseEntityList(); any change to that list
     * shows only after notifyDataSetChanged is called on it.
     */
    private MyBookRvAdapter mBookCaseGridAdapter;
    private ImageView addIv;
    private AddPopupWindowView mAddPopupWindowView;
    /**
     * True until the first onResume, so the delayed update check runs once per fragment instance.
     */
    private boolean isCheckVersion = true;
    private ScrollTextView mActivityTv;
    private View settingView;
    private TextView mAllChecked, mDelete;
    private View topView;
    private TwinklingRefreshLayout mTwinklingRefreshLayout;
    private RecyclerView mScrollGridView;
    private AnimationBookView mAnimationBookView;
    /**
     * Book being opened: set on item click, read when the open animation ends and when the reader
     * returns, then cleared to null. While it is set, a shelf reload swaps it for the server's
     * matching entry and moves it to the front.
     */
    private Recommend.RecommendBooks mOpenBook;
    /**
     * Snapshot of CollectionsManager's list, taken again on each successful shelf response.
     */
    List<Recommend.RecommendBooks> mLocalBooksList;
    /**
     * Request code used for the login before the promotional purchase, and also passed directly
     * when already logged in so the pay dialog opens at once.
     */
    private static final int ACTIVITY_2RMB = 7003;
    /**
     * Request code for the login started from the payment banner text; on return the payment
     * screen opens if login succeeded.
     */
    private static final int GO_PAY = 4001;
    private RMB2ActivityDialog mRMB2ActivityDialog;
    /**
     * Book picked in the promotional dialog; buyBook reads it after payment, so it must be set
     * before the payment result arrives.
     */
    private BookListItemBean mBookListItemBean;
    private PayChannelDialog mPayChannelDialog;
    /**
     * True while the grid is in edit mode; setBookCase sets it, and doBackAction and the delete
     * button clear it.
     */
    public boolean isGetBackAction = false;

    @Override
    protected void onVisible() {

    }

    /**
     * Starts a shelf reload, then posts message 2, which onEvent handles by refreshing user info
     * when logged in.
     */
    private void getUserInfo() {
        initBookCaseList();
        LogUtils.e("刷新用户信息");
        EventBus.getDefault().post(new MessageEvent(2));
    }

    private void checkVersion() {
        // The Handler posts to the calling thread's looper, and the check starts three seconds
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.checkVersion(Api.INDEX_PATH + "&act=anupdate", new VersionResult() {

                    @Override
                    public void newVersion(VersionEntity versionEntity) {
                        // The dialog is shown only when the server's version code is strictly
                        // greater than the installed one; server 12 against installed 12 shows
                        // nothing.
                        if (versionEntity != null) {
                            if (versionEntity.getData().getVersionCode() > AppUtils.getVersionCode(mActivity)) {
                                UpdateDialog lUpdateDialog = new UpdateDialog(mActivity, versionEntity.getData());
                                lUpdateDialog.show();
                            }
                        }
                    }
                });
            }
        }, 3000L);
    }

    private void getPhoneInfo() {
        // The flag is written only after a response with result code 1, so a failed or rejected
        // upload is tried again on the next onResume.
        if (!SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getBoolean(StaticKey.SharedPreferencesPKey.HAD_POST_PHONE_INFO)) {
            LogUtils.e("需上传手机信息");
            PackageInfo lPackageInfo = AppUtils.getAppInfo(mActivity);
            String os_ver = Build.VERSION.RELEASE;
            String mobile_model = Build.MODEL;
            String idfv = AppUtils.getIMEI();
            String version = lPackageInfo.versionName;
            int build = lPackageInfo.versionCode;
            String tuid = AnalyticsConfig.getChannel(mActivity);
            // Device and build details go up as form parameters; tuid carries the analytics
            // channel read from the app's configuration.
            Map<String, String> lMap = new HashMap<>();
            lMap.put("os_ver", os_ver);
            lMap.put("mobile_model", mobile_model);
            lMap.put("idfv", idfv);
            lMap.put("version", version);
            lMap.put("build", String.valueOf(build));
            lMap.put("tuid", tuid);
            LogUtils.e(lMap.toString());
            OkHttpUtils.post().url(Api.APP_GET_PHONE_INFO).params(lMap).build().execute(new EntityCallback<BaseEntity>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(BaseEntity response, int id) {
                    if (response != null) {
                        if (response.getResult_code() == 1) {
                            SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putBoolean(StaticKey.SharedPreferencesPKey.HAD_POST_PHONE_INFO, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the promotional short list and shows the purchase dialog when the list is not empty.
     */
    private void firstBuy() {
        // The flag is cleared before the request is sent, so the dialog is offered at most once,
        // even if the request fails or returns nothing.
        SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putBoolean(StaticKey.SharedPreferencesPKey.SHOW_ACTIVITY_DIALOG, false);

        String path = Api.INDEX_PATH + "&act=activityshortlist";
        LogUtils.e(path);
        OkHttpUtils.get()
                .url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<ClassListEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(ClassListEntity response, int id) {
                        if (response != null) {
                            if (response.getResult_code() == 1
                                    && !response.getData().isEmpty()) {
                                // The dialog is built with the first response's data and reused
                                // afterwards; the buy listener is set again on each show.
                                if (mRMB2ActivityDialog == null) {
                                    mRMB2ActivityDialog = new RMB2ActivityDialog(mActivity, response.getData());
                                }
                                mRMB2ActivityDialog.show();
                                mRMB2ActivityDialog.setOnBuyListener(new RMB2ActivityDialog.OnBuyListener() {

                                    @Override
                                    public void buy(BookListItemBean pBookListItemBean) {
                                        // The chosen book is kept for buyBook after payment. When
                                        // not logged in, login is started, and onActivityResult
                                        // continues with ACTIVITY_2RMB; when logged in, it goes
                                        // on to ACTIVITY_2RMB at once.
                                        mBookListItemBean = pBookListItemBean;
                                        if (!Constant.isLogin()) {
                                            Intent lIntent = new Intent(mActivity, LoginActivity.class);
                                            startActivityForResult(lIntent, ACTIVITY_2RMB, null);
                                        } else {
                                            onActivityResult(ACTIVITY_2RMB, Activity.RESULT_OK, null);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Sends the daily sign-in request with the current user's token; message 3 in onEvent calls it
     * only when the SIGNED cache entry is empty.
     */
    private void doSign() {
        OkHttpUtils.get()
                .url(Api.APP_SIGN + Constant.getUserInfo().getToken())
                .tag(this)
                .build()
                .execute(new EntityCallback<BaseEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(BaseEntity response, int id) {
                        if (response != null) {
                            // An expired login asks for re-login under RE_LOGIN_REQUEST_CODE,
                            // whose result reloads the shelf.
                            if (NetworkUtils.isExitLogin(response.getResult_code())) {
                                mActivity.showReLoginDialog(RE_LOGIN_REQUEST_CODE);
                            } else {
                                // Any response that is not an expired login stores the SIGNED
                                // entry, with TimeUtils.getTomTimes() as its cache lifetime, so
                                // message 3 skips signing until the entry expires.
                                Constant.sLocalACache.put(StaticKey.ACacheKey.SIGNED, StaticKey.ACacheKey.SIGNED, (int) TimeUtils.getTomTimes());
                                // Any such response also closes a re-login dialog that may be
                                // showing; the reward dialog and info refresh below happen only
                                // for result code 1.
                                mActivity.hideReLoginDialog();
                                if (response.getResult_code() == 1) {
                                    AlertDialog.Builder lBuilder = new AlertDialog.Builder(mActivity);
                                    lBuilder.setTitle("签到");
                                    lBuilder.setMessage("今日签到，获得50书券奖励！");
                                    lBuilder.create().show();
                                    PublicApiUtils.getNewInfo(mActivity);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onInvisible() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is guarded because the view can be created again while the fragment stays
        // registered; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // rootView is kept across view recreation, so the shelf load, inflation and setup run only
        // the first time.
        if (rootView == null) {
            // The shelf request starts before initView builds the grid and the refresh layout.
            getUserInfo();
            initView(inflater, container, savedInstanceState);
            isPrepared = true;
            onVisible();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header icons are re-tinted on every resume so they follow the current skin color.
        initHeadView();
        if (isCheckVersion) {
            checkVersion();
            isCheckVersion = false;
        }
        getPhoneInfo();
        // Defaults to true, so the promotional dialog is offered until firstBuy clears the flag.
        if (SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getBoolean(StaticKey.SharedPreferencesPKey.SHOW_ACTIVITY_DIALOG, true)) {
            firstBuy();
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_home, container, false);
        setLoadLayout(rootView.findViewById(R.id.load_view));
        mTwinklingRefreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.twinklingRefreshLayout);
        RefreshViewManager.init(mActivity, mTwinklingRefreshLayout);
        mTwinklingRefreshLayout.setEnableRefresh(true);
        // Only pull-to-refresh is used; each pull reloads the shelf through initBookCaseList,
        // whose callbacks call finishRefreshing.
        mTwinklingRefreshLayout.setEnableLoadmore(false);
        mTwinklingRefreshLayout.onRefresh(mTwinklingRefreshLayout);
        mTwinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                //下拉刷新
                initBookCaseList();
            }
        });

        topView = rootView.findViewById(R.id.topLayout);
        settingView = rootView.findViewById(R.id.setting_layout);
        mAllChecked = (TextView) rootView.findViewById(R.id.all_checked);
        mAllChecked.setOnClickListener(this);
        mDelete = (TextView) rootView.findViewById(R.id.delete);
        mDelete.setOnClickListener(this);

        mAnimationBookView = (AnimationBookView) rootView.findViewById(R.id.bookView);
        // The overlay book view is sized to the cover dimensions so it can sit over the tapped
        // grid cover.
        RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) mAnimationBookView.getLayoutParams();
        lLayoutParams.width = Constant.CoverWidth;
        lLayoutParams.height = Constant.CoverHeight;
        mAnimationBookView.setLayoutParams(lLayoutParams);
        mAnimationBookView.setAnimListener(new AnimationBookView.AnimListener() {
            @Override
            public void openAnimEnd() {
                // The fade window animation is used for the reader launch; closeAnimEnd puts back
                // the default one.
                mActivity.getWindow().setWindowAnimations(R.style.Fade_Activity);
                LogUtils.e(mOpenBook.toString());
                Intent lIntent = new Intent(mActivity, ReadActivity.class);
                lIntent.putExtra("recommendBooksBean", mOpenBook);
                // Only books from local storage carry a file path; others pass an empty path.
                if (mOpenBook.isFromSD) {
                    lIntent.putExtra("path", mOpenBook.path);
                } else {
                    lIntent.putExtra("path", "");
                }
                lIntent.putExtra("isFromSD", mOpenBook.isFromSD);
                // is_short holds "1" for short books, and the reader receives it as a boolean.
                lIntent.putExtra("is_short", mOpenBook.is_short.equals("1"));
                startActivityForResult(lIntent, READ_BOOK_REQUEST_CODE, null);
                // Re-enabling the grid ends the lock taken in onItemClick, so another book can be
                // opened.
                mScrollGridView.setEnabled(true);
            }

            @Override
            public void closeAnimEnd() {
                mAnimationBookView.setVisibility(View.INVISIBLE);
                mActivity.getWindow().setWindowAnimations(android.R.style.Animation_Activity);
            }
        });
        initRecycleView();
        initActivityHead();
    }

    /**
     * Builds the scrolling promo texts and the reading-time bar; message 7 in onEvent calls it
     * again to refresh the minutes shown.
     */
    private void initActivityHead() {
        mActivityTv = (ScrollTextView) rootView.findViewById(R.id.activity_text);
        TextView lReadTimeTv = (TextView) rootView.findViewById(R.id.read_time);
        ProgressBar lTimePb = (ProgressBar) rootView.findViewById(R.id.time_bar);
        String activityText = "VIP 活动已上线，点击前往试试吧！";
        SpannableString lActivitySs1 = new SpannableString(activityText);
        // Colors and enlarges the first three characters, the "VIP" prefix.
        lActivitySs1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.md_red_300)),
                0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //绝对大小（像素）
        lActivitySs1.setSpan(new AbsoluteSizeSpan(DpiUtils.dipTopx(14)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        String activityText2 = "●▽● 超火的短篇刚刚上架，点击阅读-->";
        SpannableString lActivitySs2 = new SpannableString(activityText2);
        // Colors only the first four characters, the symbol face and its trailing space.
        lActivitySs2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.md_deep_purple_200)),
                0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String activityText3 = "充值有优惠，充得越多送得越多！";
        SpannableString lActivitySs3 = new SpannableString(activityText3);
        lActivitySs3.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.md_yellow_800)),
                0, activityText3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        List<SpannableString> lStrings = new ArrayList<>();
        lStrings.add(lActivitySs1);
        lStrings.add(lActivitySs2);
        lStrings.add(lActivitySs3);
        // Texts and listener are set only while the scroller is not running, so a refresh from
        // message 7 leaves a running scroller alone but still updates the time bar below.
        if (!mActivityTv.isRunning) {
            mActivityTv.setTexts(lStrings);
            mActivityTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value returned by getId on this ScrollTextView picks the action: 0
                    // switches the host to tab 3 and opens VIP, 1 opens the short-story category,
                    // 2 opens payment, going through login under GO_PAY first when logged out.
                    switch (mActivityTv.getId()) {
                        case 0:
                            if (fatherActivity != null) {
                                fatherActivity.change(3);
                                fatherActivity.mMineFragment.openVIP();
                            }
                            break;
                        case 1:
                            Intent lIntent = new Intent(mActivity, BooksClassifyActivity.class);
                            lIntent.putExtra("name", "短篇");
                            lIntent.putExtra("act", "shortlist");
                            startActivity(lIntent);
                            break;
                        case 2:
                            if (Constant.isLogin()) {
                                Intent intent = new Intent(mActivity, PayActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(mActivity, LoginActivity.class);
                                startActivityForResult(intent, GO_PAY, null);
                            }
                    }
                }
            });
        }
        // The stored reading time is divided by 1000 and then by 60, turning milliseconds into
        // whole minutes; 5,400,000 gives 90.
        int min = (int) (SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getLong(StaticKey.SharedPreferencesPKey.READ_TIME) / 1000 / 60);
        String timeText = "您已阅读 " + min + " 分钟";
        SpannableString lTimeSs = new SpannableString(timeText);
        // The span runs from index 4, the space after the prefix, to length minus 2, so it covers
        // the number and its surrounding spaces but not the last two characters. For 90 minutes
        // the text has 10 characters and the span is 4 to 8.
        lTimeSs.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark)),
                4, timeText.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lTimeSs.setSpan(new AbsoluteSizeSpan(16, true), 4, timeText.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lReadTimeTv.setText(lTimeSs);
        // The bar's maximum grows in steps so that progress stays visible: under an hour it is 60,
        // under a day 1440, under ten days 14400, and otherwise 144000. So 90 minutes shows as 90
        // of 1440.
        if (min < 60) {
            lTimePb.setMax(60);
        } else
            if (min < 24 * 60) {
            lTimePb.setMax(24 * 60);
        } else
                if (min < 24 * 60 * 10) {
            lTimePb.setMax(24 * 60 * 10);
        } else {
            lTimePb.setMax(24 * 60 * 100);
        }
        lTimePb.setProgress(min);
    }


    private void initHeadView() {
        ImageView searchIv = (ImageView) rootView.findViewById(R.id.search_iv);
        searchIv.setOnClickListener(this);
        searchIv.setImageDrawable(ViewUtils.changeDrawableColor(ContextCompat.getDrawable(mActivity, R.drawable.icon_search), SkinCompatResources.getInstance().getColor(R.color.black)));
        addIv = (ImageView) rootView.findViewById(R.id.tvAddMark);
        addIv.setImageDrawable(ViewUtils.changeDrawableColor(ContextCompat.getDrawable(mActivity, R.drawable.icon_add), SkinCompatResources.getInstance().getColor(R.color.black)));
        addIv.setOnClickListener(this);
    }

    /**
     * Sets up the three-column shelf grid and its click, long-press, mode-change and add
     * callbacks.
     */
    private void initRecycleView() {
        mScrollGridView = (RecyclerView) rootView.findViewById(R.id.my_book);
        mScrollGridView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mScrollGridView.addItemDecoration(new GridRecycleItemDecoration(
                Constant.GridSpacing, ContextCompat.getColor(mActivity, R.color.transparent)));
        mBookCaseGridAdapter = new MyBookRvAdapter(mActivity,
                Constant.getBookCaseEntityList(), R.layout.item_book);
        mScrollGridView.setAdapter(mBookCaseGridAdapter);
        mBookCaseGridAdapter.setOnItemLongClickListener(new MyBookRvAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick() {
                // A long press vibrates for 100 ms and enters edit mode.
                AppUtils.Vibrate(mActivity, 100);
                setBookCase();
            }
        });

        mBookCaseGridAdapter.setOnItemClickListener(new MyBookRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Recommend.RecommendBooks item) {
                // A book opens only in normal mode (status 0) and while the grid is enabled;
                // disabling the grid here keeps a second tap from starting another animation until
                // openAnimEnd enables it again.
                if (mBookCaseGridAdapter.getStatus() == 0 && mScrollGridView.isEnabled()) {
                    mScrollGridView.setEnabled(false);
                    mOpenBook = item;
                    AnimationBookView lAnimationBookView = (AnimationBookView) view.findViewById(R.id.bookView);
                    // The overlay is placed at the tapped cover's screen coordinates, after
                    // ViewUtils.setApi17Location adjusts them, so the animation starts where the
                    // cover is drawn.
                    int[] location = new int[2];
                    lAnimationBookView.getLocationOnScreen(location);
                    ViewUtils.setApi17Location(location);
                    mAnimationBookView.setX(location[0]);
                    mAnimationBookView.setY(location[1]);
                    mAnimationBookView.initChild();
                    mAnimationBookView.setVisibility(View.VISIBLE);
                    // The page background is set to match the reader theme before the animation
                    // starts.
                    setBookBg(mAnimationBookView);
                    mAnimationBookView.setBookCover(mOpenBook.pic);
                    mAnimationBookView.getBookCoverIv().bringToFront();
                    mAnimationBookView.startAnim(location);
                }
            }

            @Override
            public void onStatesChanged(int status) {
                // Status 0 is normal mode, and the button then reads as cancel; any other status
                // shows delete.
                if (status == 0) {
                    mDelete.setText("取消");
                } else {
                    mDelete.setText("删除");
                }
            }

            @Override
            public void onAddBook() {
                // The tab change is skipped only on API 17 or later when the host activity is
                // already destroyed; isDestroyed exists only from that level, which the version
                // check guards.
                if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && fatherActivity != null && fatherActivity.isDestroyed())) {
                    if (fatherActivity != null) {
                        fatherActivity.change(2);
                    }
                }
            }
        });
    }

    /**
     * Maps reading themes 0 to 6 to page backgrounds; any other value leaves the current
     * background as it is.
     */
    private void setBookBg(AnimationBookView pAnimationBookView) {
        switch (SettingManager.getInstance().getReadTheme()) {
            case 0:
                pAnimationBookView.setBookBackground(R.drawable.theme_pink_bg);
                break;
            case 1:
                pAnimationBookView.setBookBackground(R.drawable.theme_white_bg);
                break;
            case 2:
                pAnimationBookView.setBookBackground(R.drawable.theme_yellow_bg);
                break;
            case 3:
                pAnimationBookView.setBookBackground(R.drawable.theme_green_bg);
                break;
            case 4:
                pAnimationBookView.setBookBackground(R.drawable.theme_leather_bg);
                break;
            case 5:
                pAnimationBookView.setBookBackground(R.drawable.theme_gray_bg);
                break;
            case 6:
                pAnimationBookView.setBookBackground(R.drawable.theme_night_bg);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every screen started for a result from this fragment returns here, and so does the
        // direct call made from the promotional buy listener.
        switch (requestCode) {
            case RE_LOGIN_REQUEST_CODE:
                initBookCaseList();
                break;
            case GO_PAY:
                // Login may have been cancelled, so the payment screen opens only if a user is now
                // logged in.
                if (Constant.isLogin()) {
                    Intent intent = new Intent(mActivity, PayActivity.class);
                    startActivity(intent);
                }
                break;
            case ACTIVITY_2RMB: {
                // Without a login nothing happens and the promotional dialog stays open; with one,
                // that dialog is closed and the pay channel dialog, created only once, is shown.
                if (Constant.isLogin()) {
                    if (mRMB2ActivityDialog != null) {
                        mRMB2ActivityDialog.dismiss();
                    }
                    if (mPayChannelDialog == null) {
                        mPayChannelDialog = new PayChannelDialog(mActivity, 2);
                    }
                    mPayChannelDialog.show();

                    // The chosen channel and the user token go into the payment URL, and the
                    // payment screen returns under request code 7004.
                    mPayChannelDialog.setOnPayListener(new PayChannelDialog.OnPayListener() {
                        @Override
                        public void pay(int pChannel) {
                            Intent lIntent = new Intent(mActivity, PayActivity.class);
                            String pay_url = "https://api.novel-app.example/api/app/pay/wx.php?cid=" + pChannel + "&czid=11&token=" + Constant.getUserInfo().getToken();
                            lIntent.putExtra("pay_url", pay_url);
                            startActivityForResult(lIntent, 7004, null);
                        }
                    });
                }
                break;
            }
            case 7004: {
                //支付回调
                if (resultCode == 1002) {
                    buyBook();
                } else {
                    ToastUtils.showToast("支付未完成");
                }
                break;
            }
            case ADD_LOCAL_BOOK_REQUEST_CODE: {
                // The picker writes to CollectionsManager, so the shared list is rebuilt from it,
                // and the has-book flag follows whether anything is left.
                Constant.getBookCaseEntityList().clear();
                Constant.getBookCaseEntityList().addAll(CollectionsManager.getInstance().getCollectionList());
                Constant.BOOK_CASE_HAVE_BOOK = !Constant.getBookCaseEntityList().isEmpty();
                mBookCaseGridAdapter.notifyDataSetChanged();
                break;
            }
            case READ_BOOK_REQUEST_CODE: {
                LogUtils.e("======================");
                LogUtils.e(Constant.getBookCaseEntityList());
                LogUtils.e(CollectionsManager.getInstance().getCollectionList());
                // With no open book recorded the reorder is skipped, but the closing animation
                // below still runs.
                if (mOpenBook != null) {
                    //刷新书架的排列
                    if (!mOpenBook.state.equals("1")) {
                        //非推荐书籍
                        //移至书架第一个
                        CollectionsManager.getInstance().top(mOpenBook.id, true);

                        // A non-recommended book is moved to the top in CollectionsManager and the
                        // shared list is rebuilt from it, which also drops any entries the
                        // collection does not hold.
                        Constant.getBookCaseEntityList().clear();
                        Constant.getBookCaseEntityList().addAll(CollectionsManager.getInstance().getCollectionList());
                    } else {
                        // A recommended book lives only in the shared list, so it is moved to
                        // index 0 there; remove relies on the entry's equals to find it.
                        if (!Constant.getBookCaseEntityList().get(0).id.equals(mOpenBook.id)) {
                            //不在第一位，移到第一位
                            Constant.getBookCaseEntityList().remove(mOpenBook);
                            Constant.getBookCaseEntityList().add(0, mOpenBook);
                        }
                    }
                    LogUtils.e(Constant.getBookCaseEntityList());
                    mBookCaseGridAdapter.notifyDataSetChanged();
                }
                // The open book is cleared, the grid scrolls to the top where the reopened book
                // now sits, and the overlay closes toward the grid's screen position.
                mOpenBook = null;
                setBookBg(mAnimationBookView);
                mScrollGridView.scrollToPosition(0);
                int[] lInts = new int[2];
                mScrollGridView.getLocationOnScreen(lInts);
                mAnimationBookView.restoreBook(lInts);
                break;
            }
            default:
        }
    }

    /**
     * After payment, buys the promotional book chosen in the dialog and adds it to the shelf.
     */
    private void buyBook() {

        // The request uses the item's aid, while the shelf entry below uses its id.
        String path = Api.INDEX_PATH + "&act=shortarc&id=" + mBookListItemBean.getAid() + "&source=2&activity=1&pay=1";
        LogUtils.e(path);
        OkHttpUtils.get()
                .url(path + "&token=" + Constant.getUserInfo().getToken())
                .tag(this)
                .build()
                .execute(new EntityCallback<ChapterEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast("连接错误");
                    }

                    @Override
                    public void onResponse(ChapterEntity response, int id) {
                        if (response != null) {
                            if (response.getResult_code() == 1) {
                                if (response.getData() != null) {
                                    ToastUtils.showToast("购买成功，已经为您添加到书架");
                                    // When the flag is false the shared list holds only
                                    // recommendations, so it is emptied before the bought book
                                    // goes in.
                                    if (!Constant.BOOK_CASE_HAVE_BOOK) {
                                        Constant.getBookCaseEntityList().clear();
                                    }
                                    Recommend.RecommendBooks lBookCaseEntity = new Recommend.RecommendBooks();
                                    lBookCaseEntity.id = mBookListItemBean.getId();
                                    lBookCaseEntity.title = mBookListItemBean.getTitle();
                                    lBookCaseEntity.pic = mBookListItemBean.getPic();
                                    lBookCaseEntity.isFromSD = false;
                                    lBookCaseEntity.is_short = "1";
                                    // The entry is marked as a short book not from local storage,
                                    // with the current time as its last reading time.
                                    lBookCaseEntity.recentReadingTime = FormatUtils.getCurrentTimeString("yyyy-MM-dd HH:mm:ss.SSS");
                                    // The entry goes to index 0 of the shared list and into
                                    // CollectionsManager; it is added to the account on the server
                                    // only when logged in.
                                    Constant.getBookCaseEntityList().add(0, lBookCaseEntity);
                                    CollectionsManager.getInstance().add(lBookCaseEntity);
                                    if (Constant.isLogin()) {
                                        PublicApiUtils.addBookCase(mActivity, mBookListItemBean.getId());
                                    }
                                    Constant.BOOK_CASE_HAVE_BOOK = true;
                                    if (mPayChannelDialog != null) {
                                        mPayChannelDialog.dismiss();
                                    }
                                    // A full reload follows so the shelf reflects the server after
                                    // the local add.
                                    initBookCaseList();
                                }
                            }
                        }
                    }
                });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv: {
                MobclickAgent.onEvent(mActivity, "101");
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tvAddMark: {
                if (mAddPopupWindowView == null) {
                    mAddPopupWindowView = new AddPopupWindowView(mActivity);
                    mAddPopupWindowView.setOnItemClickListener(new AddPopupWindowView.OnItemClickListener() {

                        @Override
                        public void itemClick(int item_id) {
                            switch (item_id) {
                                case 0:
                                    //本地书籍
                                    Intent intent = new Intent(mActivity, LocalBookActivity.class);
                                    startActivityForResult(intent, ADD_LOCAL_BOOK_REQUEST_CODE);
                                    break;
                                case 1:
                                    //管理
                                    setBookCase();
                                    break;
                                case 2:
                                    //设置
                                    Intent intent1 = new Intent(mActivity, SettingActivity.class);
                                    startActivity(intent1);
                                    break;
                            }
                        }
                    });
                }
                // The add menu is shown only on API 19 and later; on older devices the tap does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mAddPopupWindowView.showAsDropDown(addIv,
                            0, DpiUtils.dipTopx(0));
                }
                break;
            }
            case R.id.all_checked: {
                // The button label holds the state: "全选" selects every shelf book, and any other
                // label clears the choice.
                if (mAllChecked.getText().toString().equals("全选")) {
                    //全选
                    mBookCaseGridAdapter.setChoiceList(Constant.getBookCaseEntityList());
                    mBookCaseGridAdapter.notifyDataSetChanged();
                    mAllChecked.setText("取消全选");
                    mDelete.setText("删除");
                } else {
                    mBookCaseGridAdapter.setChoiceList(new ArrayList<Recommend.RecommendBooks>());
                    mBookCaseGridAdapter.notifyDataSetChanged();
                    mAllChecked.setText("全选");
                    mDelete.setText("取消");
                }

                break;
            }
            case R.id.delete: {
                // An empty choice only leaves edit mode, acting as cancel.
                isGetBackAction = false;
                List<Recommend.RecommendBooks> lBookCaseEntities = new ArrayList<>();
                // Copying the choice lets the loop remove entries from the shared list without
                // changing the list it iterates.
                lBookCaseEntities.addAll(mBookCaseGridAdapter.getChoiceList());
                if (lBookCaseEntities.isEmpty()) {
                    //退出编辑模式
                    doBackAction();
                    return;
                }
                StringBuilder ids = new StringBuilder("[");
                for (Recommend.RecommendBooks lBookCaseEntity : lBookCaseEntities) {
                    Constant.getBookCaseEntityList().remove(lBookCaseEntity);
                    CollectionsManager.getInstance().remove(lBookCaseEntity.id);
                    // Every chosen book is removed locally, but only books with state "0", the
                    // non-recommended ones, are collected for server deletion.
                    if (lBookCaseEntity.state.equals("0")) {
                        ids.append(lBookCaseEntity.id).append(",");
                    }
                }
                // The trailing comma is cut off and the bracket closed, and Math.max keeps the "["
                // when no id was added. Ids 5 and 7 give "[5,7," and then "[5,7]"; no ids give
                // "[]".
                ids = new StringBuilder(ids.substring(0, Math.max(1, ids.length() - 1)) + "]");
                // Server deletion happens only when logged in; the local removal above happens
                // either way.
                if (Constant.isLogin()) {
                    PublicApiUtils.deleteBookCase(mActivity, ids.toString());
                }
                doBackAction();
                mBookCaseGridAdapter.notifyDataSetChanged();
                // An emptied shelf shows the load layout in its no-data state, with clicks
                // disabled.
                if (Constant.getBookCaseEntityList().isEmpty()) {
                    Constant.BOOK_CASE_HAVE_BOOK = false;
                    mLoadLayout.setVisibility(View.VISIBLE);
                    stopLoadAnimation();
                    mLoadIv.setImageResource(R.drawable.load_failed);
                    mLoadTv.setText(R.string.no_data);
                    mLoadTv.setVisibility(View.VISIBLE);
                    mLoadLayout.setEnabled(false);
                } else {
                    Constant.BOOK_CASE_HAVE_BOOK = true;
                }
                break;
            }
            default:


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Messages: 1 reloads the shelf, 2 refreshes user info when logged in, 3 signs in
        // automatically, 7 rebuilds the promo header, 11 shows the grid when the shared list has
        // books.
        switch (event.message) {
            case 1: {
                LogUtils.e("EventBus================1");
                initBookCaseList();
                break;
            }
            case 2: {
                if (Constant.isLogin()) {
                    PublicApiUtils.getNewInfo(mActivity);
                }
                break;
            }
            case 3: {
                LogUtils.e("EventBus================3" + Constant.sLocalACache.getAsString(StaticKey.ACacheKey.SIGNED));
                // An empty SIGNED entry, whether absent or expired, means no sign-in is stored;
                // doSign then runs after half a second, posted to this main-thread handler.
                if (TextUtils.isEmpty(Constant.sLocalACache.getAsString(StaticKey.ACacheKey.SIGNED))) {
                    LogUtils.e("自动签到");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doSign();
                        }
                    }, 500);
                } else {
                    LogUtils.e("已签到");
                }
                break;
            }
            case 7: {
                initActivityHead();
                break;
            }
            case 11: {
                // With books present the load layout is hidden and the grid refreshed; otherwise
                // only the load layout is shown.
                if (!Constant.getBookCaseEntityList().isEmpty()) {
                    mLoadLayout.setVisibility(View.GONE);
                    stopLoadAnimation();
                    mBookCaseGridAdapter.notifyDataSetChanged();
                } else {
                    mLoadLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
        }
    }


    /**
     * Fetches the shelf, rebuilds the shared list from server and local data, then rewrites
     * CollectionsManager from the result.
     */
    public void initBookCaseList() {
        LogUtils.e("初始化书架");
        // sex is 0 when Constant.isWoMan is set and 1 otherwise.
        String path = Api.APP_GET_BOOKCASE + "&sex=" + (Constant.isWoMan ? 0 : 1);
        // the token is kept out of the log
        LogUtils.e(path);
        if (Constant.isLogin()) {
            path += "&token=" + Constant.getUserInfo().getToken();
        }
        OkHttpUtils.get()
                .url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<Recommend>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the current list is kept, and the no-data layout appears only
                        // if that list is empty.
                        mTwinklingRefreshLayout.finishRefreshing();
                        if (Constant.getBookCaseEntityList().isEmpty()) {
                            mLoadLayout.setVisibility(View.VISIBLE);
                            stopLoadAnimation();
                            mLoadIv.setImageResource(R.drawable.load_failed);
                            mLoadTv.setText(R.string.no_data);
                            mLoadTv.setVisibility(View.VISIBLE);
                            mLoadLayout.setEnabled(false);
                        }
                    }

                    @Override
                    public void onResponse(Recommend response, int id) {
                        // Any response stops the refresh and hides the loading layout before its
                        // result code is checked.
                        mTwinklingRefreshLayout.finishRefreshing();
                        mLoadLayout.setVisibility(View.GONE);
                        stopLoadAnimation();
                        if (response != null) {
                            // An expired login shows the re-login dialog and leaves the list as it
                            // was.
                            if (NetworkUtils.isExitLogin(response.getResult_code())) {
                                mActivity.showReLoginDialog(RE_LOGIN_REQUEST_CODE);
                            } else {
                                LogUtils.e("拉取书架成功");
                                // The shared list is cleared here, before either branch refills
                                // it.
                                Constant.getBookCaseEntityList().clear();
                                mLocalBooksList = CollectionsManager.getInstance().getCollectionList();
                                LogUtils.e(response.data.toString());
                                // The first entry's state decides which kind of list the server
                                // sent. "1" means a recommendation list and anything else means
                                // the account's own shelf. An empty data list is taken as the
                                // first kind, so the local shelf is shown.
                                if (response.data.isEmpty() || response.data.get(0).state.equals("1")) {
                                    //推荐书籍列表
                                    if (mLocalBooksList.isEmpty()) {
                                        //本地书架为空，直接显示线上书架
                                        Constant.getBookCaseEntityList().addAll(response.data);
                                        // With no local books the recommendations are shown, and
                                        // the flag records that the shelf holds none of the user's
                                        // own books; buyBook reads it to clear them before adding.
                                        Constant.BOOK_CASE_HAVE_BOOK = false;
                                    } else {
                                        Constant.BOOK_CASE_HAVE_BOOK = true;
                                        // Otherwise the local books are shown, and when logged in
                                        // every local id is uploaded to the account because the
                                        // server returned none; ids 3 and 8 are sent as "[3,8]".
                                        Constant.getBookCaseEntityList().addAll(mLocalBooksList);
                                        mBookCaseGridAdapter.notifyDataSetChanged();
                                        //线上无此书籍
                                        if (Constant.isLogin()) {
                                            StringBuilder ids = new StringBuilder("[");
                                            for (Recommend.RecommendBooks lBooks : mLocalBooksList) {
                                                ids.append(lBooks.id).append(",");
                                            }
                                            ids = new StringBuilder(ids.substring(0, ids.length() - 1) + "]");
                                            LogUtils.e("需要同步的id:" + ids);
                                            PublicApiUtils.addBookCaseList(mActivity, ids.toString());
                                        }
                                    }

                                } else {
                                    // The server sent the account's shelf. Each local book is
                                    // sorted: local-storage files go to localCopyList; when logged
                                    // in, state "0" books missing from the response go to syncList
                                    // for upload; local recommended books are left out.
                                    Constant.BOOK_CASE_HAVE_BOOK = true;
                                    StringBuilder ids = new StringBuilder("[");
                                    syncList = new ArrayList<>();
                                    localCopyList = new ArrayList<>();
                                    if (!mLocalBooksList.isEmpty()) {
                                        //本地书架不为空
                                        for (int j = 0; j < mLocalBooksList.size(); j++) {
                                            Recommend.RecommendBooks localBook = mLocalBooksList.get(j);
                                            if (localBook.isFromSD) {
                                                localCopyList.add(localBook);
                                                LogUtils.e("本地书架： " + " 本地书 " + localBook.title);
                                            } else {
                                                if (Constant.isLogin()) {
                                                    //线上书籍
                                                    if (localBook.state.equals("0")) {
                                                        LogUtils.e("本地书架： " + " 线上书 " + " 非推荐 " + localBook.title);
                                                        boolean needAdd = true;
                                                        // While scanning the response, an open book is
                                                        // swapped for the server's object with the same id,
                                                        // so the move to the front below finds the entry
                                                        // that is in the list.
                                                        for (Recommend.RecommendBooks netRecommendBook : response.data) {
                                                            if (mOpenBook != null) {
                                                                if (netRecommendBook.id.equals(mOpenBook.id)) {
                                                                    mOpenBook = netRecommendBook;
                                                                }
                                                            }

                                                            if (netRecommendBook.id.equals(localBook.id)) {
                                                                //线上已有此书籍
                                                                needAdd = false;
                                                                break;
                                                            }
                                                        }
                                                        if (needAdd) {
                                                            LogUtils.e("本地书架： " + " 线上书 " + " 非推荐 需同步到帐号 " + localBook.title);
                                                            syncList.add(localBook);
                                                            ids.append(localBook.id).append(",");
                                                        } else {
                                                            LogUtils.e("本地书架： " + " 线上书 " + " 非推荐 已加入到帐号 " + localBook.title);
                                                        }
                                                    } else {
                                                        LogUtils.e("本地书架： " + " 线上书 " + " 推荐 " + localBook.title);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Final order is server books, then local-storage books, then
                                    // the books just uploaded.
                                    Constant.getBookCaseEntityList().addAll(response.data);
                                    if (!localCopyList.isEmpty()) {
                                        Constant.getBookCaseEntityList().addAll(localCopyList);
                                    }
                                    if (!syncList.isEmpty()) {
                                        // syncList is not empty, so ids ends with at least one
                                        // comma to cut; two books with ids 3 and 8 give "[3,8]".
                                        ids = new StringBuilder(ids.substring(0, ids.length() - 1) + "]");
                                        LogUtils.e("需要同步的id:" + ids);
                                        Constant.getBookCaseEntityList().addAll(syncList);
                                        PublicApiUtils.addBookCaseList(mActivity, ids.toString());
                                    }
                                    // An open book is moved to index 0 of the rebuilt list.
                                    if (mOpenBook != null) {
                                        Constant.getBookCaseEntityList().remove(mOpenBook);
                                        Constant.getBookCaseEntityList().add(0, mOpenBook);
                                    }

                                }
                                mBookCaseGridAdapter.notifyDataSetChanged();
                                // CollectionsManager is replaced with the state "0" entries of the
                                // final list only, so recommendations from this response are not
                                // stored locally.
                                CollectionsManager.getInstance().clear();
                                List<Recommend.RecommendBooks> lBooksList = new ArrayList<>();
                                for (Recommend.RecommendBooks lBooks : Constant.getBookCaseEntityList()) {
                                    if (lBooks.state.equals("0")) {
                                        lBooksList.add(lBooks);
                                    }
                                }
                                CollectionsManager.getInstance().add(lBooksList);

                            }
                        }

                    }
                });


    }

    /**
     * 进入编辑模式
     */
    private void setBookCase() {
        // Status 1 is edit mode: the edit bar replaces the top bar, with select-all and a delete
        // button that starts out reading as cancel.
        isGetBackAction = true;
        mBookCaseGridAdapter.setStatus(1);
        mBookCaseGridAdapter.notifyDataSetChanged();
        mAllChecked.setText("全选");
        mDelete.setText("取消");
        settingView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.INVISIBLE);
    }

    /**
     * Scratch lists rebuilt on each account-shelf response: books to upload, and local-storage
     * books kept on the shelf.
     */
    List<Recommend.RecommendBooks> syncList;
    List<Recommend.RecommendBooks> localCopyList;

    /**
     * 退出编辑模式
     */
    public void doBackAction() {
        // Status 0 returns the grid to normal mode and brings the top bar back.
        isGetBackAction = false;
        mBookCaseGridAdapter.setStatus(0);
        mBookCaseGridAdapter.notifyDataSetChanged();
        settingView.setVisibility(View.GONE);
        topView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering messages once the fragment is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
