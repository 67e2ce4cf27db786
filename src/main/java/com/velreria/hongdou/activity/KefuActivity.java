/*
 * Customer-service contact screen in which the activity serves as both click and long-click
 * listener and dispatches on view id. A tap opens a QQ chat, a group-join link, or an app launched
 * by package name. A long press on any text row copies its trimmed text to the clipboard. The code
 * image has its own anonymous long-click listener, which decodes a bundled image and saves it to a
 * file.
 */
package com.velreria.hongdou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.read.utils.FileUtils;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.AppUtils;
import com.velreria.hongdou.utils.SystemUtils;

import java.io.IOException;

public class KefuActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    @Override
    protected void initContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_kefu, null);
    }

    @Override
    protected void initView() {
        setTitle("客服");
        showActionBar(true, true, false, false, false);
        mLoadLayout.setVisibility(View.GONE);
        stopLoadAnimation();
        mContentView.setVisibility(View.VISIBLE);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.qqq).setOnClickListener(this);
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        // onLongClick casts its view to TextView, so every view registered with this listener must
        // be a TextView.
        findViewById(R.id.qq_email).setOnLongClickListener(this);
        findViewById(R.id.qq).setOnLongClickListener(this);
        findViewById(R.id.qqq).setOnLongClickListener(this);
        findViewById(R.id.wx).setOnLongClickListener(this);
        findViewById(R.id.weixin).setOnLongClickListener(this);
        findViewById(R.id.ewm).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The image is decoded from resources on each long press and saved under the same
                // fixed name each time.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.hdks_public);
                try {
                    FileUtils.saveFile(bitmap, "二维码.jpg");
                } catch (IOException pE) {
                    pE.printStackTrace();
                    return true;
                }
                ToastUtils.showToast(getString(R.string.image_save_success));
                return true;
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qq:
                AppUtils.startQQ(this, getString(R.string.kefuQQ));
                break;
            case R.id.qqq:
                joinQQGroup();
                break;
            // The wx and weixin rows behave the same: both launch the app with this package name.
            case R.id.wx:
                AppUtils.startAppByPackageName(this, "com.tencent.mm");
                break;
            case R.id.weixin:
                AppUtils.startAppByPackageName(this, "com.tencent.mm");
                break;
        }
    }

    public void joinQQGroup() {
        Intent intent = new Intent();
        // The intent has data but no explicit component, so whichever installed app handles this
        // URI scheme opens it; when none does, startActivity throws and the catch shows a toast.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtils.showToast(getString(R.string.not_qq));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Copies the label's trimmed text; returning true consumes the long press so that no click
        // follows on the same view.
        SystemUtils.setCopyString(((TextView) v).getText().toString().trim());
        ToastUtils.showToast(getString(R.string.copy_success));
        return true;
    }
}
