/*
 * Invitation screen with two jobs: sharing a download link that carries the user's id, and
 * submitting a friend's invite code. initView builds one UMWeb link that all eight share views
 * reuse; each target has a text view and an icon view. The same pass wires every view to onClick
 * and enables the submit button only once the code field holds at least four characters. On
 * submit, onClick checks login, rejects the user's own id and any larger id, then calls
 * postInvite. postInvite sends a GET request through OkHttpUtils and shows the outcome as a toast.
 */
package com.velreria.hongdou.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BaseEntity;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.LogUtils;
import com.velreria.hongdou.utils.ShareUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in initView, so login state when the screen is created decides whether the link
     * carries the user's id or a fixed uid for every later share.
     */
    private UMWeb web;
    private EditText invite_number;
    private TextView post;

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_invite, null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitle("邀请好友");
        showActionBar(true, true, false, false, false);
        // The base class's loading layout is hidden at once because nothing is fetched before the
        // content can be shown.
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);
        if (Constant.isLogin()) {
            web = new UMWeb("https://api.novelapp.example/hz/ad/fx.php?uid=" + Constant.getUserInfo().getId());
        } else {
            web = new UMWeb("https://api.novelapp.example/hz/ad/fx.php?uid=5210");
        }
        web.setTitle("橡皮文学");
        web.setThumb(new UMImage(mActivity, R.mipmap.logo_200));
        web.setDescription("小说就像人生，越看越精彩，橡皮文学让您感受百味人生，赶紧下载体验吧！");
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.wxc).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.qq_zone).setOnClickListener(this);
        findViewById(R.id.wx_icon).setOnClickListener(this);
        findViewById(R.id.wxc_icon).setOnClickListener(this);
        findViewById(R.id.qq_icon).setOnClickListener(this);
        findViewById(R.id.qq_zone_icon).setOnClickListener(this);
        post = (TextView) findViewById(R.id.post_invite);
        post.setOnClickListener(this);
        invite_number = (EditText) findViewById(R.id.invite_number);
        invite_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length counts raw characters while the submitted code is trimmed, so "123 "
                // (four characters) enables the button but "123" is what gets checked and sent.
                if (s.toString().length() < 4) {
                    post.setEnabled(false);
                } else post.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // A text label and its icon share one case, so tapping either view opens the same share
        // target.
        switch (v.getId()) {
            case R.id.wx:
            case R.id.wx_icon:
                ShareUtils.ShareWeb(web, InviteActivity.this, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.wxc:
            case R.id.wxc_icon:
                ShareUtils.ShareWeb(web, InviteActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.qq:
            case R.id.qq_icon:
                ShareUtils.ShareWeb(web, InviteActivity.this, SHARE_MEDIA.QQ);
                break;
            case R.id.qq_zone:
            case R.id.qq_zone_icon:
                ShareUtils.ShareWeb(web, InviteActivity.this, SHARE_MEDIA.QZONE);
                break;
            case R.id.post_invite:
                if (Constant.isLogin()) {
                    // A string comparison of the trimmed input against the user's id catches the
                    // user's own code before the numeric check runs.
                    if (invite_number.getText().toString().trim().equals(Constant.getUserInfo().getId())) {
                        ToastUtils.showToast("不能填写自己的邀请码");
                        return;
                    }
                    // The code and the user's id are compared as integers; with id 300, code 301
                    // is refused and 120 is accepted, since the toast treats a larger id as a
                    // later sign-up.
                    if (Integer.valueOf(invite_number.getText().toString().trim()) > Integer.valueOf(Constant.getUserInfo().getId())) {
                        ToastUtils.showToast("不能为比您后注册的朋友打CALL哦");
                        return;
                    }
                    postInvite();
                } else ToastUtils.showToast("需要先登录才能填写邀请码");
                break;
        }
    }

    private void postInvite() {
        // All parameters travel in the URL of a GET request; the code is trimmed exactly as in the
        // checks in onClick.
        String query = Api.USER_PATH + "&act=invite&id=" + invite_number.getText().toString().trim();
        String path = query + "&token=" + Constant.getUserInfo().getToken();
        // the token is kept out of the log
        LogUtils.e(query);
        OkHttpUtils.get().url(path)
                .tag(this)
                .build()
                .execute(new EntityCallback<BaseEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any request failure shows only a generic failure toast; no retry is
                        // made.
                        ToastUtils.showToast("提交失败");
                    }

                    @Override
                    public void onResponse(BaseEntity response, int id) {
                        // A result_code of 1 counts as success; any other code shows the server's
                        // result_msg to the user.
                        if (response != null && response.getResult_code() == 1) {
                            ToastUtils.showToast("提交成功！");
                        } else {
                            assert response != null;
                            ToastUtils.showToast(response.getResult_msg());
                        }
                    }
                });

    }
}
