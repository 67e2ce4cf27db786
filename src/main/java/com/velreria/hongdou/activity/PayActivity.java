/*
 * Payment screen whose mode depends on the "pay_url" extra: with one, the button pays that order;
 * without one, it recharges. Billing.pay runs when the button is tapped, and only a true result
 * sets RESULT_PAID and closes the screen.
 */
package com.velreria.hongdou.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.read.utils.ToastUtils;

import billing.Billing;

/**
 * 支付：带 pay_url 时支付该订单（VIP、活动、购买），不带时为充值。
 * 支付完成返回结果码 1002，否则不返回 1002。
 */
public class PayActivity extends BaseActivity {
    public static final int RESULT_PAID = 1002;
    private String mPayUrl;

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_pay, null);
        mPayUrl = getIntent().getStringExtra("pay_url");
    }

    @Override
    protected void initView() {
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);
        showActionBar(true, true, false, false, false);
        setTitle(TextUtils.isEmpty(mPayUrl) ? "充值" : "支付");
        ((TextView) findViewById(R.id.pay_info)).setText(TextUtils.isEmpty(mPayUrl) ? "充值书币" : "支付订单");
        findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty URL both send "recharge" instead, because TextUtils.isEmpty
                // treats them alike.
                if (Billing.pay(TextUtils.isEmpty(mPayUrl) ? "recharge" : mPayUrl)) {
                    setResult(RESULT_PAID);
                    finish();
                } else {
                    // On a false result the screen stays open and no result code is set, so the
                    // user can tap again.
                    ToastUtils.showToast("支付未完成");
                }
            }
        });
    }

    @Override
    protected void initData() {
    }
}
