/*
 * Non-cancelable dialog announcing a new app version, listing its change notes as numbered lines
 * and offering update or cancel. When the stored version code matches, the update button installs
 * the package that is already downloaded. Otherwise it picks by network type between a warning, a
 * mobile-data confirmation dialog and a direct download, dismissing itself before handing off.
 */
package com.velreria.hongdou.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.entity.VersionEntity;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.AppUtils;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.NetworkUtils;
import com.velreria.hongdou.utils.SharedPreferencesUtil;

public class UpdateDialog extends AlertDialog {

    private Activity mActivity;
    /**
     * Supplies the version name and code, the download URL and the change notes; onCreate reads it
     * without a null check.
     */
    private VersionEntity.DataBean mDataBean;

    public UpdateDialog(Activity pActivity, VersionEntity.DataBean pDataBean) {
        super(pActivity);
        this.mDataBean = pDataBean;
        setCancelable(false);
        this.mActivity = pActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflateLayout = LayoutInflater.from(getContext());
        View lView = inflateLayout.inflate(R.layout.update_layout, null);

        TextView versionName = (TextView) lView.findViewById(R.id.version_name);

        versionName.setText("最新版本：" + mDataBean.getVersionName());
        lView.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The APK for this version has already been downloaded
                if (SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getInt(StaticKey.SharedPreferencesPKey.NEST_VERSION_CODE) == mDataBean.getVersionCode()) {
                    AppUtils.installAPKAction(mActivity);
                    dismiss();
                } else {
                    // With no connection the dialog stays open so the user can retry. When
                    // connected but on neither 4G nor Wi-Fi, the click does nothing.
                    if (!NetworkUtils.isConnected(getContext())) {
                        ToastUtils.showToast("请连接网络后重试");
                    } else if (NetworkUtils.is4G(getContext())) {
                        dismiss();
                        // Mobile data gets a separate dialog built from the same bean instead of
                        // downloading straight away.
                        IsContinueDownloadDialog lDialog = new IsContinueDownloadDialog(mActivity, mDataBean);
                        lDialog.show();
                    } else if (NetworkUtils.isWifiConnected(getContext())) {
                        dismiss();
                        // The file name joins a fixed prefix with the version name, so version 2.1
                        // is saved as xiangpi2.1.apk.
                        AppUtils.downloadApk(mActivity, mDataBean.getDownUrl(), "xiangpi" + mDataBean.getVersionName() + ".apk", mDataBean);
                    }
                }
            }
        });

        lView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout contentLayout = (LinearLayout) lView.findViewById(R.id.contents);

        if (mDataBean.getDes() != null && !mDataBean.getDes().isEmpty()) {

            for (int i = 0; i < mDataBean.getDes().size(); i++) {
                TextView lTextView = new TextView(getContext());
                lTextView.setText(String.valueOf(i + 1) + "." + mDataBean.getDes().get(i));
                lTextView.setPadding(0, 0, 0, DpiUtils.dipTopx(15));
                contentLayout.addView(lTextView);
            }
        }
        setContentView(lView);
    }
}
