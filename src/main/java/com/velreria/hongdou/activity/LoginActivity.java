/*
 * Sign-in screen driven by three callbacks in turn. LoginDialog reports the user's choice through
 * wx() or qq(), which ask UMShareAPI for that platform's profile. onComplete posts the profile to
 * APP_LOGIN, and a successful answer stores the user in memory and in sLocalACache, then calls
 * PublicApiUtils.getNewInfo. The activity finishes only when message 1 arrives on EventBus, so the
 * subscription made in initView must stay until onDestroy.
 */
package com.velreria.hongdou.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.UserInfoEntity;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.MessageEvent;
import com.velreria.hongdou.utils.PublicApiUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.velreria.hongdou.views.LoginDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

import okhttp3.Call;

/**
 * 登录：微信或QQ授权，再用授权信息登录书城，用户存入 Constant 与 ACache。
 * 调用方在返回后只检查 Constant.isLogin()。
 */
public class LoginActivity extends BaseActivity implements LoginDialog.OnLoginListener, UMAuthListener {
    private LoginDialog mLoginDialog;

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_login, null);
    }

    @Override
    protected void initView() {
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);
        showActionBar(true, true, false, false, false);
        setTitle("登录");
        EventBus.getDefault().register(this);
        mLoginDialog = new LoginDialog(this);
        mLoginDialog.setOnLoginListener(this);
        findViewById(R.id.login_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginDialog.show();
            }
        });
        // The dialog opens by itself on entry; the login_choose button reopens it after it has
        // been dismissed.
        mLoginDialog.show();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void wx() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
    }

    @Override
    public void qq() {
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, this);
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        OkHttpUtils.post().url(Api.APP_LOGIN)
                .addParams("platform", platform == SHARE_MEDIA.QQ ? "qq" : "wx")
                .addParams("uid", data.get("uid"))
                .addParams("name", data.get("name"))
                .addParams("icon", data.get("iconurl"))
                .tag(this)
                .build()
                .execute(new EntityCallback<UserInfoEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.showToast(getString(R.string.network_error));
                    }

                    @Override
                    public void onResponse(UserInfoEntity response, int id) {
                        // A failed login only shows the server message and leaves the screen open
                        // for another try.
                        if (response.getResult_code() == 1 && response.getData() != null) {
                            Constant.setUserInfo(response.getData());
                            // Saving to sLocalACache lets Constant.getUserInfo restore this user
                            // after the process restarts.
                            Constant.sLocalACache.put(StaticKey.ACacheKey.USER_INFO, response.getData());
                            // 刷新完用户信息（事件1）再返回
                            PublicApiUtils.getNewInfo(LoginActivity.this);
                        } else {
                            ToastUtils.showToast(response.getResult_msg());
                        }
                    }
                });
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        // Authorization failure and cancel both leave the dialog as it is; only failure shows a
        // toast.
        ToastUtils.showToast("授权失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Other message codes are ignored here.
        if (event.message == 1) {
            ToastUtils.showToast("登录成功");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching a finishing activity; the dialog is
        // dismissed if still showing, so it is not left attached to a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
        super.onDestroy();
    }
}
