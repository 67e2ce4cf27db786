/*
 * Base activity that wraps each subclass's content view in a shared layout holding a status-bar
 * spacer, a custom title bar and a loading/failure overlay. onCreate calls initContentView, which
 * supplies mContentView. If it is set, the content is hidden, added to the frame, and the overlay,
 * status bar and title bar are wired before setContentView and initView run. Tapping the overlay
 * after netWorkError restarts the animation and calls initData again. A back press goes first to
 * the fragment registered through setSelectedFragment, then pops the fragment back stack, then
 * falls back to the default behaviour. The class also reports Umeng session and page events,
 * cancels OkHttp requests tagged with the activity on destroy, and can show a re-login dialog that
 * wipes stored user data.
 */
package com.velreria.hongdou.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.activity.LoginActivity;
import com.velreria.hongdou.read.manager.CacheManager;
import com.velreria.hongdou.read.manager.ThemeManager;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.AppUtils;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.StatusBarCompat;
import com.velreria.hongdou.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.OkHttpUtils;

import skin.support.content.res.SkinCompatResources;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements BackHandledInterface, ThemeManager.OnThemeChangeListener {
    /**
     * Built on the first showReLoginDialog call and reused by later calls; dismissed in onDestroy.
     */
    private Dialog reLogin_dialog;

    static {
        // 启用资源中的矢量图兼容
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Log prefix built in onCreate from the runtime subclass name, e.g.
     * "LoginActivity................>>>".
     */
    protected String mTag;

    /**
     * Inflated base_activity_layout that becomes the window content; setActionBar and the
     * one-argument setStateView look up ids inside it, so it must be set before they run.
     */
    protected View rootView;
    protected View statusBarView = null;//自定义状态栏
    protected ViewGroup mActionBarView = null;//自定义标题栏
    protected ActionBarViewHolder mActionBarViewHolder;
    protected BackHandledFragment mBackHandedFragment;
    protected AppCompatActivity mActivity;
    private boolean doBackAction = false;
    protected Context mContext;
    private Bundle mBundle;

    /**
     * Subclass layout expected to be assigned in initContentView; when it stays null, the base
     * layout is not built.
     */
    protected View mContentView;
    protected FrameLayout mFrameLayout;//正文容器
    public View mLoadLayout;
    public ImageView mLoadIv;
    public TextView mLoadTv;
    /**
     * Taken from the loading ImageView's drawable in setLoadLayout, so that drawable must be an
     * AnimationDrawable or the cast fails.
     */
    protected AnimationDrawable mAnimationDrawable;//载入动画

    protected BaseActivity() {
    }

    public void startLoadAnimation() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    public void stopLoadAnimation() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    /**
     * Puts the overlay into its failure state: stops the animation, replaces the animated image
     * with a static error icon, shows the message and re-enables the overlay so a tap can retry.
     * Needs setLoadLayout to have run first, because mLoadIv and mLoadTv are dereferenced without
     * checks.
     */
    public void netWorkError() {
        stopLoadAnimation();
        mLoadIv.setImageResource(R.drawable.load_failed);
        mLoadTv.setText(getString(R.string.network_error));
        mLoadTv.setVisibility(View.VISIBLE);
        // Undoes the setEnabled(false) done by the click listener, so the next tap is accepted
        // again.
        mLoadLayout.setEnabled(true);
    }

    /**
     * Binds the overlay, starts the animation immediately and installs a tap-to-retry listener
     * that calls the subclass's initData.
     */
    public void setLoadLayout(View pContentView) {
        mLoadLayout = pContentView;
        mLoadIv = (ImageView) mLoadLayout.findViewById(R.id.loading);
        mAnimationDrawable = (AnimationDrawable) mLoadIv.getDrawable();
        mAnimationDrawable.start();
        mLoadTv = (TextView) mLoadLayout.findViewById(R.id.fail_tv);
        mLoadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时无效
                v.setEnabled(false);
                // The overlay was just disabled, so repeated taps are ignored until netWorkError
                // enables it again.
                startLoadAnimation();
                // Restores the animation drawable, because netWorkError replaced it with the
                // failure image.
                mLoadIv.setImageDrawable(mAnimationDrawable);
                mLoadTv.setVisibility(View.GONE);
                // 初始化数据
                initData();
            }
        });
    }

    public ActionBarViewHolder getActionBarViewHolder() {
        return mActionBarViewHolder;
    }


    public void setDoBackAction(boolean pDoBackAction) {
        this.doBackAction = pDoBackAction;
    }

    public ViewGroup getActionBarView() {
        return mActionBarView;
    }

    /**
     * Finds the bar inside rootView and caches its five child views in a new holder; the
     * showActionBar overload, setTitle and setTitleBarViewColor read this holder.
     */
    protected void setActionBar(int id) {
        mActionBarView = (ViewGroup) rootView.findViewById(id);
        mActionBarViewHolder = new ActionBarViewHolder();
        mActionBarViewHolder.mBack = (TextView) mActionBarView
                .findViewById(R.id.left_tv);
        mActionBarViewHolder.mLeftIv = (ImageView) mActionBarView
                .findViewById(R.id.left_iv);
        mActionBarViewHolder.mTitle = (TextView) mActionBarView
                .findViewById(R.id.mid_title);
        mActionBarViewHolder.mRightIv = (ImageView) mActionBarView
                .findViewById(R.id.right_iv);
        mActionBarViewHolder.mRightTv = (TextView) mActionBarView
                .findViewById(R.id.right_tv);
    }

    public void showActionBar() {
        if (mActionBarView != null) {
            mActionBarView.setVisibility(View.VISIBLE);
        }
    }

    public void hideActionBar() {
        if (mActionBarView != null) {
            mActionBarView.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, unlike the GONE used by hideActionBar.
     */
    public void invisibleActionBar() {
        if (mActionBarView != null) {
            mActionBarView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化标题栏内容
     *
     * @param title
     * @param left_iv
     * @param left_tv
     * @param right_iv
     * @param right_tv
     */
    public void showActionBar(boolean title, boolean left_iv, boolean left_tv, boolean right_iv, boolean right_tv) {
        // Each flag maps true to VISIBLE and false to GONE. For example, (true, true, false,
        // false, false) shows only the title and the left icon.
        if (mActionBarView != null) {
            mActionBarView.setVisibility(View.VISIBLE);
            mActionBarViewHolder.mTitle.setVisibility(title ? View.VISIBLE : View.GONE);
            mActionBarViewHolder.mLeftIv.setVisibility(left_iv ? View.VISIBLE : View.GONE);
            mActionBarViewHolder.mBack.setVisibility(left_tv ? View.VISIBLE : View.GONE);
            mActionBarViewHolder.mRightIv.setVisibility(right_iv ? View.VISIBLE : View.GONE);
            mActionBarViewHolder.mRightTv.setVisibility(right_tv ? View.VISIBLE : View.GONE);
            // 默认后退事件
            if (left_iv) {
                // The back listener is installed only when the left icon is shown; the left text
                // view gets no listener here.
                mActionBarViewHolder.mLeftIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * Writes to the custom title view, not the window title. The holder is dereferenced directly,
     * so setActionBar must have run.
     */
    public void setTitle(String string) {
        if (mActionBarViewHolder.mTitle != null) {
            mActionBarViewHolder.mTitle.setText(string);
        }
    }

    public void showStateView() {
        if (statusBarView != null) {
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    public void hideStateView() {
        if (statusBarView != null) {
            statusBarView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置状态栏
     *
     * @param id
     */
    public void setStateView(int id) {
        // Sizes the spacer to the system status bar height so the content below starts under it,
        // then paints it with a fixed white colour resource.
        statusBarView = rootView
                .findViewById(id);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = StatusBarCompat.getStatusBarHeight(this);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundResource(R.color.md_white_1000);
    }

    /**
     * 透明状态栏颜色设置
     *
     * @param id
     * @param color
     */
    public void setStateView(int id, int color) {
        // Unlike the one-argument form, this looks up the id in the whole window through
        // findViewById, so it does not need rootView. color is a colour resource id resolved by
        // ContextCompat.
        statusBarView = findViewById(id);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = StatusBarCompat.getStatusBarHeight(this);
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(ContextCompat.getColor(this, color));
    }

    /**
     * color is a resource id, not an ARGB value; calls made before a status view is set are
     * ignored.
     */
    public void setStateViewColor(int color) {
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(ContextCompat.getColor(this, color));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mBundle = savedInstanceState;
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        mActivity = this;
        mTag = getClass().getSimpleName() + "................>>>";

        // 兼容Miui/Meizu状态栏深色模式
        if (!AppUtils.setMiuiStatusBarDarkMode(this, true)) {
            // The Meizu dark-icon call is tried only when the MIUI call reports failure.
            AppUtils.setMeiZuStatusBarDarkIcon(this, true);
        }

        // The subclass sets mContentView (or rootView) here, and all of the wiring below depends
        // on it.
        initContentView();
        if (mContentView != null) {
            // Nothing in this class makes the content visible again.
            mContentView.setVisibility(View.GONE);//初始不显示
            rootView = LayoutInflater.from(this).inflate(R.layout.base_activity_layout, null);
            mFrameLayout = (FrameLayout) rootView.findViewById(R.id.content_view);
            mFrameLayout.addView(mContentView);

            // Must run before netWorkError or the retry tap can be used.
            setLoadLayout(rootView.findViewById(R.id.load_view));

            //状态栏颜色
            setStateView(R.id.status_bar);

            //标题栏
            setActionBar(R.id.action_bar);
        }
        // Also reached when a subclass sets rootView itself without mContentView. In that case
        // this class wires no overlay, status bar or title bar.
        if (rootView != null) {
            setContentView(rootView);
            // Runs after setContentView so the views are attached; onThemeChanged reruns it.
            initView();
        }
    }

    /**
     * Runs on every onResume. On API 23 and later it lays content out under a transparent status
     * bar. Dark status icons (the light-status-bar flag) are requested only when
     * Constant.isNightTheme is false. Earlier APIs leave the window unchanged.
     */
    protected void initStatusBar() {
        LogUtils.e(" status bar change");
        Window win = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Constant.isNightTheme) {
                LogUtils.e(" status bar change is night");
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                LogUtils.e(" status bar change not night");
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // the translucent flag cleared, so the flag added above is removed again.
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e(getClass().getSimpleName() + "--------onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        initStatusBar();
        LogUtils.e(getClass().getSimpleName() + "--------onResume()");
        // Session tracking runs for every activity. Page tracking is skipped for any class whose
        // simple name contains "MainActivity".
        MobclickAgent.onResume(this);
        if (!getClass().getSimpleName().contains("MainActivity")) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }

        // Re-tints the icons on each resume so they follow the current skin's black colour.
        setTitleBarViewColor();
    }

    /**
     * Replaces the right and left icons with search and left-arrow drawables tinted with the
     * skin's black, overwriting any image a subclass set on those views.
     */
    protected void setTitleBarViewColor(){
        if(mActionBarView != null){
            mActionBarViewHolder.mRightIv.setImageDrawable(ViewUtils.changeDrawableColor(ContextCompat.getDrawable(this, R.drawable.icon_search)
                    , SkinCompatResources.getInstance().getColor(R.color.black)));
            mActionBarViewHolder.mLeftIv.setImageDrawable(ViewUtils.changeDrawableColor(ContextCompat.getDrawable(this, R.drawable.icon_left_arrow)
                    , SkinCompatResources.getInstance().getColor(R.color.black)));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e(getClass().getSimpleName() + "--------onPause()");
        // Uses the same name test as onResume, so every onPageStart gets a matching onPageEnd.
        MobclickAgent.onPause(this);
        if (!getClass().getSimpleName().contains("MainActivity")) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.e(getClass().getSimpleName() + "--------onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e(getClass().getSimpleName() + "--------onDestroy()");
        // Drops pending OkHttp requests tagged with this activity so their callbacks do not reach
        // a destroyed activity.
        OkHttpUtils.getInstance().cancelTag(this);
        ThemeManager.unregisterThemeChangeListener(this);
        // Dismissing the dialog here keeps its window from outliving the activity.
        hideReLoginDialog();
    }

    /**
     * Rebuilds the views through initView instead of recreating the activity.
     */
    @Override
    public void onThemeChanged() {
        initView();
    }

    /**
     * Title-bar child views; a field is null when the bar layout lacks that id.
     */
    public class ActionBarViewHolder {
        public TextView mBack;
        public ImageView mLeftIv;
        public ImageView mRightIv;
        public TextView mRightTv;
        public TextView mTitle;
    }

    /**
     * Called from onCreate before the base layout is built; must assign mContentView or rootView.
     */
    protected abstract void initContentView();

    protected abstract void initView();

    /**
     * Called by the overlay's retry tap; onCreate in this class does not call it.
     */
    protected abstract void initData();

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance, and a true return consumes the press. Otherwise a
        // non-empty fragment back stack is popped, and only an empty one reaches the default
        // handling.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            LogUtils.e("onBackPressed 没有拦截");
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        // selectedFragment must be non-null, since its class name is read for the log.
        this.mBackHandedFragment = selectedFragment;
        LogUtils.e("mBackHandedFragment=" + selectedFragment.getClass().getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Umeng share SDK so its share and login flows can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The exit button then only dismisses the dialog and does not trigger a back press.
     */
    public void showReLoginDialog(final int code) {
        showReLoginDialog(code, false);
    }

    /**
     * Only on the first call, it clears the user info, both ACache stores and the CacheManager
     * cache, then builds a non-cancelable dialog. Later calls just show the existing dialog
     * without clearing again.
     */
    public void showReLoginDialog(final int code, final boolean isBack) {
        LogUtils.e("=======showReLoginDialog=========");

        if (reLogin_dialog != null) {
            reLogin_dialog.show();
        } else {
            Constant.setUserInfo(null);
            Constant.sLocalACache.remove(StaticKey.ACacheKey.USER_INFO);
            Constant.sACache.clear();
            CacheManager.getInstance().clearCache(true, false);

            reLogin_dialog = new Dialog(this, R.style.MyDialog_NetWork);
            View view = LayoutInflater.from(this).inflate(R.layout.relogin_layout, null);
            view.findViewById(R.id.re_login).setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    reLogin_dialog.dismiss();

                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    // code becomes the request code, so this activity's onActivityResult receives
                    // the login result under it.
                    startActivityForResult(intent, code, null);
                }
            });
            view.findViewById(R.id.exit_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast("退出登录");
                    reLogin_dialog.dismiss();
                    // isBack is captured when the dialog is first built, so later calls that reuse
                    // the dialog keep the first call's value.
                    if(isBack){
                        onBackPressed();
                    }
                }
            });
            reLogin_dialog.setContentView(view);
            reLogin_dialog.setCancelable(false);
            reLogin_dialog.show();

        }
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public void hideReLoginDialog() {
        if (reLogin_dialog != null) {
            reLogin_dialog.dismiss();
        }
    }
}
