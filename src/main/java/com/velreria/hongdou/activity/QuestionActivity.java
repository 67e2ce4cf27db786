/*
 * Shows a static frequently-asked-questions page titled "常见问题"; nothing is loaded, so initView
 * hides the loading layout and reveals the content straight away, while initData and onClick do
 * nothing.
 */
package com.velreria.hongdou.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;

public class QuestionActivity extends BaseActivity implements View.OnClickListener{


    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_question,
                null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitle("常见问题");
        showActionBar(true, true, false, false, false);
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {

    }
}
