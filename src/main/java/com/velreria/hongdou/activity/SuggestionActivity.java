package com.velreria.hongdou.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.read.utils.ToastUtils;

/**
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity {

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_suggestion, null);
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
        setTitle("意见反馈");

        final EditText suggestion_et = (EditText) findViewById(R.id.suggestion_et);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suggestion_et.getText().toString().trim().isEmpty()) {
                    ToastUtils.showToast("请输入您的意见或建议");
                } else {
                    ToastUtils.showToast("感谢您的反馈");
                    finish();
                }
            }
        });
    }
}
