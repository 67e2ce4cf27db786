/*
 * Hosts four tab fragments in R.id.main_content and switches between them by showing one and
 * hiding the rest. initView creates the fragments or recovers them by the tags "tab0" to "tab3",
 * commits them hidden, then calls change(0). change keeps each fragment's user-visible hint in
 * step with the one that is shown, and the back key and activity results are passed on to the tab
 * fragments.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.base.BaseFragment;
import com.velreria.hongdou.fragment.BooksFragment;
import com.velreria.hongdou.fragment.HomeFragment;
import com.velreria.hongdou.fragment.MineFragment;
import com.velreria.hongdou.fragment.SelectedFragment;

/**
 * 主界面：0 书架，1 精选，2 书城，3 我的。四个标签一直保留，切换时只显示/隐藏。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_selected, R.id.tab_books, R.id.tab_mine};

    public HomeFragment mHomeFragment;
    public MineFragment mMineFragment;
    private BaseFragment[] mFragments;
    /**
     * -1 means no tab is shown yet, so the first change() has no previous hint to clear.
     */
    private int mCurrent = -1;

    @Override
    protected void initContentView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
    }

    @Override
    protected void initView() {
        // Guards against building the tabs twice if initView runs again.
        if (mFragments != null) {
            return;
        }
        // Fresh fragments are created every time, but only those missing from the fragment manager
        // are added.
        BaseFragment[] lNew = {new HomeFragment(), new SelectedFragment(), new BooksFragment(), new MineFragment()};
        mFragments = new BaseFragment[lNew.length];
        FragmentTransaction lTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            // 界面重建（如旋转屏幕）时沿用系统恢复的标签
            mFragments[i] = (BaseFragment) getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (mFragments[i] == null) {
                mFragments[i] = lNew[i];
                lTransaction.add(R.id.main_content, mFragments[i], "tab" + i);
            }
            mFragments[i].setFatherActivity(this);
            // 标签在显示之前不可见，懒加载的标签等到 change() 再加载
            mFragments[i].setUserVisibleHint(false);
            lTransaction.hide(mFragments[i]);
            rootView.findViewById(TAB_IDS[i]).setOnClickListener(this);
        }
        mHomeFragment = (HomeFragment) mFragments[0];
        mMineFragment = (MineFragment) mFragments[3];
        // 立即建好各标签的视图，change(3) 之后马上可以调用 mMineFragment.openVIP()
        lTransaction.commitNow();
        change(0);
    }

    @Override
    protected void initData() {
    }

    /**
     * Tapping the current tab does nothing. Otherwise the old tab's hint is cleared after the
     * transaction and the new one's is set: going from 0 to 3 hides tab 0, shows tab 3, then sets
     * the hint to false on 0 and true on 3.
     */
    public void change(int index) {
        if (index == mCurrent) {
            return;
        }
        FragmentTransaction lTransaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            // The selected state is set on the tab button too, so the highlight always matches the
            // shown fragment.
            rootView.findViewById(TAB_IDS[i]).setSelected(i == index);
            if (i == index) {
                lTransaction.show(mFragments[i]);
            } else {
                lTransaction.hide(mFragments[i]);
            }
        }
        lTransaction.commitNow();
        if (mCurrent >= 0) {
            mFragments[mCurrent].setUserVisibleHint(false);
        }
        mCurrent = index;
        mFragments[index].setUserVisibleHint(true);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                change(i);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 书架处于管理状态时，返回键先退出管理
        if (mCurrent == 0 && mHomeFragment.isGetBackAction) {
            mHomeFragment.doBackAction();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 由 Activity 发起的请求（如重新登录 1111、9001）交给各标签处理
        if ((requestCode >> 16) == 0) {
            for (BaseFragment lFragment : mFragments) {
                lFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
