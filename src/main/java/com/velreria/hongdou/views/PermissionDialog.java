/*
 * Builds a dialog that tells the user the app needs permissions. It reuses the update_layout view:
 * it retitles its text fields, hides title2 and fills the contents layout with one numbered line
 * per entry in mStrings. One button opens this app's page in the system settings. The other
 * dismisses the dialog and finishes the hosting activity.
 */
package com.velreria.hongdou.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.utils.AppUtils;
import com.velreria.hongdou.utils.DpiUtils;

public class PermissionDialog extends AlertDialog {
    /**
     * Each entry becomes one numbered line in the contents layout, so adding an entry adds a line.
     */
    private String[] mStrings = {"读写存储空间","获取电话信息"};

    public PermissionDialog(@NonNull Context context) {
        super(context);
        // Back presses and outside taps do not close the dialog, which leaves its two buttons as
        // the only ways out.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View lView = LayoutInflater.from(getContext()).inflate(R.layout.update_layout, null);
        // The dialog is DpiUtils.getWidth() minus dipTopx(40) wide and as tall as its content.
        int width = DpiUtils.getWidth() - DpiUtils.dipTopx(40);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup
                .LayoutParams
                .WRAP_CONTENT);
        setContentView(lView, layoutParams);
        TextView title = (TextView) lView.findViewById(R.id.title);
        title.setText("权限设置");
        TextView versionName = (TextView) lView.findViewById(R.id.version_name);
        versionName.setText("需获取权限");
        versionName.setTextColor(ContextCompat.getColor(getContext(), R.color.md_grey_800));
        lView.findViewById(R.id.title2).setVisibility(View.GONE);
        TextView getPermission = (TextView) lView.findViewById(R.id.update);
        getPermission.setText("前往设置");
        getPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a package: URI for this app, which ACTION_APPLICATION_DETAILS_SETTINGS
                // needs to open this app's own settings page.
                Uri uri = Uri.fromParts("package", getContext().getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                // The dialog is not dismissed here, so it is still shown when the user comes back
                // from settings.
                getContext().startActivity(intent);
            }
        });
        TextView cancel = (TextView) lView.findViewById(R.id.cancel);
        cancel.setText("退出程序");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog and finishes the hosting activity; if no Activity is found
                // for the context the button does nothing.
                Activity lActivity = AppUtils.getActivityForContext(getContext());
                if (lActivity != null) {
                    dismiss();
                    lActivity.finish();
                }
            }
        });
        LinearLayout contentLayout = (LinearLayout) lView.findViewById(R.id.contents);
        for (int i = 0; i < mStrings.length; i++) {
            TextView lTextView = new TextView(getContext());
            lTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_grey_800));
            // i + 1 is evaluated before the string join, so index 0 gives 1.读写存储空间 and index 1
            // gives 2.获取电话信息.
            lTextView.setText(i + 1 + "." + mStrings[i]);
            // Only bottom padding, 15 dp per line, separates the entries.
            lTextView.setPadding(0, 0, 0, DpiUtils.dipTopx(15));
            contentLayout.addView(lTextView);
        }
    }
}
