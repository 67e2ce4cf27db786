/*
 * Builds the settings screen: initView loads stored preferences into the switches and labels and
 * attaches listeners to each row, and onClick handles row taps by view id. Each switch writes its
 * new state back to preferences or to SettingManager as soon as it changes, so there is no
 * separate save step. Clearing the cache and logging out both call CacheManager.clearCache(false,
 * false). After clearing the cache, the logged-in user's record is written back into sLocalACache;
 * logging out removes it. The version row asks the server for version info and compares it with
 * the installed version code, and permission request code 10086 starts an APK install after a
 * delay.
 */
package com.velreria.hongdou.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.VersionEntity;
import com.velreria.hongdou.publish.VersionResult;
import com.velreria.hongdou.read.manager.CacheManager;
import com.velreria.hongdou.read.manager.SettingManager;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.AppUtils;
import com.velreria.hongdou.utils.DialogUtils;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.MessageEvent;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.utils.glideUtils.GlideUtil;
import com.velreria.hongdou.views.UpdateDialog;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import skin.support.SkinCompatManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set from CacheManager's size in initView. After a clear it is set to "0B" directly rather
     * than measured again.
     */
    private TextView mCacheSizeTv;
    /**
     * Built on the first tap of the page-turning row and reused on later taps, so its radio
     * selection carries over between openings.
     */
    private AlertDialog mAlertDialog;
    private TextView mPagerTurningTv;
    /**
     * Read once in initView and not updated when the dialog changes the stored value. Only 0 and 1
     * have labels, so any other stored value leaves the layout's own text on the label.
     */
    int style;



    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        showActionBar(true, true, false, false, false);
        setTitle(getString(R.string.setting));

        // No network data is loaded for this screen (initData is empty), so the loading layout is
        // hidden and the content is shown at once.
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);

        TwinklingRefreshLayout lTwinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        // Both pull-to-refresh and load-more are turned off, so the layout only scrolls.
        lTwinklingRefreshLayout.setEnableLoadmore(false);
        lTwinklingRefreshLayout.setEnableRefresh(false);


        mPagerTurningTv = (TextView) rootView.findViewById(R.id.pager_turning_style_tv);
        rootView.findViewById(R.id.pager_turning_style_layout).setOnClickListener(this);
        style = SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getInt(StaticKey.SharedPreferencesPKey.PagerTurnningSharedPreferencesKey);
        if (style == 0) {
            mPagerTurningTv.setText(R.string.pager_turning_style_0);
        } else if (style == 1) {
            mPagerTurningTv.setText(R.string.pager_turning_style_1);
        }

        Switch lAutoBuy = (Switch) findViewById(R.id.auto_buy);
        // AUTO_BUY reads as true when it has never been stored. Each toggle overwrites it right
        // away.
        lAutoBuy.setChecked(SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY, true));
        lAutoBuy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.AUTO_BUY, isChecked);
            }
        });


        Switch isNightS = (Switch) rootView.findViewById(R.id.is_night);
        // The "isNight" key defaults to false. The listener below writes the same key, so the
        // switch and the stored theme stay in step.
        boolean isNightTheme = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
        isNightS.setChecked(isNightTheme);
        isNightS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On selects the skin named "night" and off restores the default theme. The choice
                // is then stored and copied into Constant.isNightTheme, so other code can read the
                // theme without going to preferences.
                if (isChecked) {
                    SkinCompatManager.getInstance().loadSkin("night", 1);
                } else {
                    SkinCompatManager.getInstance().restoreDefaultTheme();
                }
                SharedPreferencesUtil.getInstance().putBoolean("isNight", isChecked);
                Constant.isNightTheme = isChecked;
                // The status bar and title bar are recoloured 100 ms later on a new Handler, which
                // runs after this listener has returned and the skin call has been made.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initStatusBar();
                        setTitleBarViewColor();
                    }
                }, 100);

            }
        });


        Switch lSwitch = (Switch) rootView.findViewById(R.id.way);
        // Volume-key page flipping is stored through SettingManager instead of
        // SharedPreferencesUtil. Its state is read and written only there.
        lSwitch.setChecked(SettingManager.getInstance().isVolumeFlipEnable());
        lSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.getInstance().saveVolumeFlipEnable(isChecked);
            }
        });

        rootView.findViewById(R.id.good_comment).setOnClickListener(this);

        rootView.findViewById(R.id.clear_cache).setOnClickListener(this);
        mCacheSizeTv = (TextView) rootView.findViewById(R.id.cache_size);
        mCacheSizeTv.setText(CacheManager.getInstance().getCacheSize());

        rootView.findViewById(R.id.suggestion).setOnClickListener(this);

        rootView.findViewById(R.id.kefu).setOnClickListener(this);

        rootView.findViewById(R.id.about_us).setOnClickListener(this);

        rootView.findViewById(R.id.version_layout).setOnClickListener(this);

        TextView lVersionTv = (TextView) rootView.findViewById(R.id.version);
        lVersionTv.setText(AppUtils.getVersionName(this));

        // The logout row is clickable only if the user is logged in when initView runs; otherwise
        // it is disabled. onClick checks the login state again before acting.
        if (Constant.isLogin()) {
            rootView.findViewById(R.id.exit_login).setOnClickListener(this);
        } else {
            rootView.findViewById(R.id.exit_login).setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pager_turning_style_layout:
                if (mAlertDialog == null) {
                    AlertDialog.Builder lBuilder = new AlertDialog.Builder(mActivity);

                    View lView = LayoutInflater.from(mActivity).inflate(R.layout.pager_trunning_dialog, null);
                    RadioGroup lRadioGroup = (RadioGroup) lView.findViewById(R.id.pager_turning_style_rg);
                    // Any style other than 0 preselects the second button, including values that
                    // have no label.
                    if (style == 0) {
                        lRadioGroup.check(R.id.pager_turning_0);
                    } else {
                        lRadioGroup.check(R.id.pager_turning_1);
                    }

                    // Picking an option updates the label, stores 0 or 1 under the page-turning
                    // key, and dismisses the dialog. mAlertDialog is already assigned at that
                    // point, because a check change can only happen after show() has been called.
                    lRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                            switch (checkedId) {
                                case R.id.pager_turning_0:
                                    mPagerTurningTv.setText(R.string.pager_turning_style_0);
                                    SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putInt(StaticKey.SharedPreferencesPKey.PagerTurnningSharedPreferencesKey, 0);
                                    break;
                                case R.id.pager_turning_1:
                                    mPagerTurningTv.setText(R.string.pager_turning_style_1);
                                    SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putInt(StaticKey.SharedPreferencesPKey.PagerTurnningSharedPreferencesKey, 1);
                                    break;
                            }
                            mAlertDialog.dismiss();
                        }
                    });

                    lBuilder.setView(lView);
                    mAlertDialog = lBuilder.create();
                }
                mAlertDialog.show();
                break;

            case R.id.clear_cache:
                // Glide's disk and memory caches are cleared, then CacheManager's cache. The size
                // label is set to "0B" without measuring again.
                GlideUtil.clearCacheDiskSelf();
                GlideUtil.clearCacheMemory();
                CacheManager.getInstance().clearCache(false, false);
                mCacheSizeTv.setText("0B");
                if (Constant.isLogin()) {
                    // After the caches are cleared, the current user info is written back into
                    // sLocalACache so a logged-in user's cached record is kept.
                    Constant.sLocalACache.put(StaticKey.ACacheKey.USER_INFO, Constant.getUserInfo());
                }
                break;

            case R.id.good_comment:
                // Opens this package's app-store page. If no installed app handles the market URI,
                // the ActivityNotFoundException is caught and only printed, so the tap has no
                // visible effect.
                Uri uri = Uri.parse("market://details?id=com.velreria.hongdou");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.suggestion:
                Intent intent = new Intent(this, SuggestionActivity.class);
                startActivity(intent);
                break;

            case R.id.kefu:
                Intent intent1 = new Intent(this, KefuActivity.class);
                startActivity(intent1);
                break;

            case R.id.version_layout:
                // Requests version info from INDEX_PATH with act=anupdate. The result arrives in
                // newVersion.
                AppUtils.checkVersion(Api.INDEX_PATH + "&act=anupdate", new VersionResult() {
                    @Override
                    public void newVersion(VersionEntity versionEntity) {
                        // A null entity is ignored without any message. Otherwise getData() is
                        // read directly.
                        if (versionEntity != null) {
                            LogUtils.e(versionEntity.getData().toString());
                            // The update dialog opens only when the server's code is strictly
                            // greater than the installed one. For example, server 12 against
                            // installed 12 shows the toast instead.
                            if (versionEntity.getData().getVersionCode() > AppUtils.getVersionCode(mActivity)) {
                                UpdateDialog lUpdateDialog = new UpdateDialog(SettingActivity.this, versionEntity.getData());
                                lUpdateDialog.show();
                            } else {
                                ToastUtils.showToast("已是最新版本");
                            }
                        }
                    }
                });
                break;

            case R.id.about_us:
                Intent intent2 = new Intent(this, AboutUsActivity.class);
                startActivity(intent2);
                break;

            case R.id.exit_login:
                if (Constant.isLogin()) {
                    // The confirmation dialog is shown, then its listener is registered through
                    // DialogUtils. Nothing happens if the user cancels.
                    DialogUtils.showSureDialog(this, getString(R.string.sure_login_out));
                    DialogUtils.setOnSureOrCancelListener(new DialogUtils.OnSureOrCancelListener() {
                        @Override
                        public void choice(boolean isCancel) {
                            if (!isCancel) {
                                //执行登出操作
                                Constant.setUserInfo(null);
                                Constant.sLocalACache.remove(StaticKey.ACacheKey.USER_INFO);
                                Constant.sACache.clear();
                                CacheManager.getInstance().clearCache(false, false);

                                SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.IS_VIP, false);

                                ToastUtils.showToast(getString(R.string.login_out_success));
                                EventBus.getDefault().post(new MessageEvent(1));
                                onBackPressed();
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.e(requestCode + "---");
        // Only request code 10086 is handled. For that code, AppUtils.installAPKAction runs 1000
        // ms later with this activity, whatever is in grantResults.
        if (requestCode == 10086) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.installAPKAction(SettingActivity.this);
                }
            }, 1000);
        }
    }
}
