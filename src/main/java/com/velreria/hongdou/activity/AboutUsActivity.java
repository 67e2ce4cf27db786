/*
 * Static screen that shows the app's version name under the title "关于我们". It fetches nothing and
 * initData stays empty, so initView hides the loading layout and shows the content at once.
 */
package com.velreria.hongdou.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.utils.AppUtils;

/**
 * 关于我们：应用名与版本号
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_about_us, null);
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
        setTitle("关于我们");

        ((TextView) findViewById(R.id.version_tv)).setText("版本 " + AppUtils.getVersionName(this));
    }
}
