/*
 * Screen that inflates a fixed layout, sets its title from a string resource, sets the action
 * bar's options and shows the content directly, with no data to load.
 */
package com.velreria.hongdou.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;

public class TiaokuanActivity extends BaseActivity {

	@Override
	protected void initContentView() {
		mContentView = LayoutInflater.from(this).inflate(R.layout.activity_tiaokuan, null);
	}

	@Override
	protected void initView() {
		setTitle(getString(R.string.tiaokuan));
		
		showActionBar(true, true, false, false, false);
		
		// The loading view is hidden at once because initData fetches nothing.
		mLoadLayout.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {

		
	}

}
