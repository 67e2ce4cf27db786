/*
 * Non-cancelable dialog offering two choices about the system write-settings permission. Ignoring
 * dismisses it and, when the checkbox is ticked, stores false under the write-setting preference
 * key. Going to settings opens the system screen for this package's write-settings permission from
 * the host activity, then dismisses the dialog.
 */
package com.velreria.hongdou.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.SharedPreferencesUtil;

public class SystemSettingDialog extends AlertDialog {
    /**
     * The activity launches the settings screen, so the result is delivered to the activity rather
     * than to the dialog.
     */
    private Activity mActivity;
    private CheckBox lCheckBox;

    public SystemSettingDialog(@NonNull Activity pActivity) {
        super(pActivity, R.style.CustomDialog);
        setCancelable(false);
        this.mActivity = pActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View lView = LayoutInflater.from(getContext()).inflate(R.layout.system_setting_layout, null);
        setContentView(lView);
        TextView cancel = (TextView) lView.findViewById(R.id.button_1);
        cancel.setText("暂时忽略");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemSettingDialog.this.dismiss();
                // lCheckBox is assigned at the end of onCreate, so it is set by the time a click
                // can arrive; the preference is written only when the box is ticked.
                if (lCheckBox.isChecked()) {
                    SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putBoolean(StaticKey.SharedPreferencesPKey.IS_WRITE_SETTING, false);
                }
            }
        });
        TextView goSetting = (TextView) lView.findViewById(R.id.button_2);
        goSetting.setText("前往设置");
        GradientDrawable lGradientDrawable = new GradientDrawable();
        lGradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.theme_color));
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the bottom-right corner is rounded, by 5dp.
        lGradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, DpiUtils.dipTopx(5), DpiUtils.dipTopx(5), 0, 0});
        goSetting.setBackgroundDrawable(lGradientDrawable);
        goSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getContext().getPackageName()));
                // The activity's onActivityResult sees the outcome under request code 5471.
                mActivity.startActivityForResult(intent, 5471);
                SystemSettingDialog.this.dismiss();
            }
        });
        lCheckBox = (CheckBox) lView.findViewById(R.id.not_hint);
    }
}
