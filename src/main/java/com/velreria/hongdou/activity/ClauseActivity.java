/*
 * Shows the fixed terms page from its layout; initView hides the loading view and shows the
 * content at once, and initData has nothing to fetch.
 */
package com.velreria.hongdou.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;

public class ClauseActivity extends BaseActivity {
    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_tiaokuan, null);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.tiaokuan));
        showActionBar(true, true, false, false, false);
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }
}
