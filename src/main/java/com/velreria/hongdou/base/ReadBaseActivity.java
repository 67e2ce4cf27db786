/*
 * Base for reading screens. onCreate sets mContext, inflates the layout and then calls findView,
 * initBookData and configViews, while the base class's own init hooks stay empty. findView must
 * assign decorView before hideStatusBar or showStatusBar run, because both dereference it. Reading
 * time is measured for each resume-pause pair and folded into a persistent total, after which
 * MessageEvent(7) is posted.
 */
package com.velreria.hongdou.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.utils.DialogUtils;
import com.velreria.hongdou.utils.MessageEvent;
import com.velreria.hongdou.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 阅读页基类：onCreate 里依次 getLayoutId、findView、initBookData、configViews；
 * 加载对话框、全屏切换，并累计阅读时长
 */
public abstract class ReadBaseActivity extends BaseActivity {

    /**
     * 窗口的 DecorView，由子类在 findView 里赋值，用来切换全屏
     */
    protected View decorView;
    /**
     * 为 false 时下一次加载不弹对话框
     */
    protected boolean isCanShowDialog = true;
    private Dialog mLoadingDialog;
    private long mResumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any hook runs so findView, initBookData and configViews can already use it.
        mContext = this;
        setContentView(getLayoutId());
        // Runs after setContentView so lookups here find the inflated layout; initBookData and
        // configViews follow and can rely on the views being found.
        findView();
        initBookData();
        configViews();
    }

    public abstract int getLayoutId();

    public abstract void findView();

    public abstract void initBookData();

    public abstract void configViews();

    /**
     * Empty: reading screens do their setup through the four abstract hooks called from onCreate
     * instead.
     */
    @Override
    protected void initContentView() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start of the interval that onPause adds to the total; each resume restarts it, so time
        // spent paused is never counted.
        mResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 本次阅读时长累加到 READ_TIME（毫秒），书架头部据此刷新
        long readTime = SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getLong(StaticKey.SharedPreferencesPKey.READ_TIME);
        // Example: a stored total of 60000, resumed at T and paused at T+30000, gives a stored
        // 90000.
        SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putLong(StaticKey.SharedPreferencesPKey.READ_TIME,
                readTime + System.currentTimeMillis() - mResumeTime);
        // Posted after the write, so a receiver that reads READ_TIME sees the new total.
        EventBus.getDefault().post(new MessageEvent(7));
    }

    public void showDialog() {
        // Built once and reused; later calls only show the same dialog again.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtils.showLoadingDialog(this, true);
        }
        mLoadingDialog.show();
    }

    public void hideDialog() {
        // Calling this before any showDialog does nothing.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * A null element throws, because every entry is dereferenced.
     */
    protected void gone(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    protected void visible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 全屏阅读：隐藏状态栏和导航栏，布局不随之变化
     */
    protected void hideStatusBar() {
        // The LAYOUT_* flags keep content laid out behind the bars, so hiding them does not resize
        // the page; IMMERSIVE_STICKY lets a swipe reveal the bars briefly, and they hide again on
        // their own.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected void showStatusBar() {
        // Keeps the same three layout flags as hideStatusBar and drops only the hide flags, so the
        // bars return while the page keeps its full-screen layout.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
