/*
 * Base fragment that turns setUserVisibleHint changes into onVisible and onInvisible callbacks for
 * lazy loading. It reports Umeng page start and end on visibility changes while resumed, and on
 * resume and pause while visible. It offers the same loading overlay with tap-to-retry as the base
 * activity. The host activity must be a BaseActivity, and back presses are not consumed by
 * default.
 */
package com.velreria.hongdou.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.activity.MainActivity;
import com.velreria.hongdou.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends BackHandledFragment {

    /**
     * Set only through setFatherActivity; no lifecycle method here assigns it.
     */
    protected MainActivity fatherActivity;

    public void setFatherActivity(MainActivity pFatherActivity) {
        this.fatherActivity = pFatherActivity;
    }

    protected String mTag;

    protected View rootView;

    /**
     * isVisible holds the last hint passed through setUserVisibleHint.
     */
    protected boolean isVisible = false;
    protected boolean isPrepared = false;

    /**
     * Cast from the host in onAttach and again in onCreateView; a host that is not a BaseActivity
     * throws ClassCastException.
     */
    protected BaseActivity mActivity;

    protected abstract void onVisible();

    protected abstract void onInvisible();

    protected abstract void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void refreshView();

    protected Fragment mFragment;//当前类实例

    public BaseFragment() {
    }

    protected View mLoadLayout;
    protected ImageView mLoadIv;
    protected TextView mLoadTv;
    private AnimationDrawable mAnimationDrawable;//载入动画

    @Override
    public void onAttach(Context context) {
        mTag = getClass().getSimpleName() + "................>>>";
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        mFragment = this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.e(getClass().getSimpleName() + " isVisibleToUser=" + isVisibleToUser);
        // Page events are sent here only while resumed; otherwise onResume reports them once the
        // fragment is running.
        if (this.isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
        // 懒加载使用
        if (getUserVisibleHint()) {
            // This runs on every hint change, which the framework can deliver before onCreateView,
            // so onVisible and onInvisible must cope with views that do not exist yet.
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        // Keys both events by the simple class name, so a start and its end match.
        if (isVisibleToUser) {
            LogUtils.e(getClass().getSimpleName() + "------------>>>onPageStart");
            MobclickAgent.onPageStart(getClass().getSimpleName());
        } else {
            LogUtils.e(getClass().getSimpleName() + "------------>>>onPageEnd");
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e("onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.e("onCreateView()");

        mActivity = (BaseActivity) getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e(mTag + "onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(mTag + "onResume()");
        // Only a fragment whose hint is visible reports a page start on resume, so hidden pages
        // that are still resumed log nothing.
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(mTag + "onPause()");
        // Mirrors onResume so each page start is closed by a page end.
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(false, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.e(mTag + "onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(mTag + "onDestroy()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.e(mTag + "onDestroyView()");
    }

    @Override
    public boolean onBackPressed() {
        LogUtils.e(mTag + "onBackPressed()");
        return false;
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
     * Same flow as BaseActivity.setLoadLayout, but the retry tap calls this fragment's initData.
     * This class has no method that re-enables the overlay after a tap.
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
                startLoadAnimation();
                mLoadIv.setImageDrawable(mAnimationDrawable);
                mLoadTv.setVisibility(View.GONE);
                // 初始化数据
                initData();
            }
        });
    }
}
