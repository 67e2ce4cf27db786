/*
 * Two-page message screen: a ViewPager of MassageItemFragment pages and two text tabs kept in sync
 * both ways. Tapping a tab moves the pager, and every page change recolors the tabs through
 * selectTab.
 */
package com.velreria.hongdou.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.fragment.MassageItemFragment;

/**
 * 我的消息：回复（mark 1）与打赏（mark 2）两页
 */
public class MyMassageActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private TextView[] mTabs;

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_my_massage, null);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);
        showActionBar(true, true, false, false, false);
        setTitle("我的消息");

        mTabs = new TextView[]{(TextView) findViewById(R.id.reply_tab), (TextView) findViewById(R.id.reward_tab)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }

        mViewPager = (ViewPager) findViewById(R.id.massage_vp);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 gets mark 1 and page 1 gets mark 2, matching the reply and reward tabs in
                // the order of mTabs.
                return MassageItemFragment.newInstance(position + 1);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected does not fire for the initial page, so the first tab is colored here by
        // hand.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            // Only the tab at position gets the theme color; all others are grey.
            mTabs[i].setTextColor(ContextCompat.getColor(this, i == position ? R.color.theme_color : R.color.md_grey_800));
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than reply_tab selects page 1.
        mViewPager.setCurrentItem(v.getId() == R.id.reply_tab ? 0 : 1);
    }
}
