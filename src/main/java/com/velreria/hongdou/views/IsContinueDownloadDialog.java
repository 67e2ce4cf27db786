/*
 * Non-cancelable dialog that asks whether to go on downloading an app update. Continue closes the
 * dialog and starts AppUtils.downloadApk with the stored version data. Cancel only closes the
 * dialog. The activity and version data come from the constructor and are held until a button is
 * tapped.
 */
package com.velreria.hongdou.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.VersionEntity;
import com.velreria.hongdou.utils.AppUtils;

public class IsContinueDownloadDialog extends AlertDialog {

    private Activity mActivity;
    private VersionEntity.DataBean mDataBean;

    /**
     * Protected, so only classes in this package or subclasses can build it.
     */
    protected IsContinueDownloadDialog(Activity pActivity, VersionEntity.DataBean pDataBean) {
        super(pActivity, R.style.MyDialog_NetWork);
        mActivity = pActivity;
        mDataBean = pDataBean;
        // Back key and outside taps do not close it; the user has to choose one of the two
        // buttons.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View lView = LayoutInflater.from(getContext()).inflate(R.layout.continue_download_dialog, null);
        lView.findViewById(R.id.continue_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The file name is built from the version name, e.g. versionName "2.1" gives
                // "xiangpi2.1.apk"; getDownUrl supplies the source.
                AppUtils.downloadApk(mActivity, mDataBean.getDownUrl()
                        , "xiangpi" + mDataBean.getVersionName() + ".apk", mDataBean);
            }
        });
        lView.findViewById(R.id.cancel_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(lView);
    }

}
