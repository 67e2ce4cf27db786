/*
 * Login dialog with WeChat and QQ buttons, a customer-service QQ link and a close button. The two
 * login buttons close the dialog and then call the matching OnLoginListener method if one is set.
 * The service link opens QQ through AppUtils and leaves the dialog open.
 */
package com.velreria.hongdou.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.velreria.hongdou.R;
import com.velreria.hongdou.utils.AppUtils;

/**
 * 登录弹框
 */
public class LoginDialog extends AlertDialog {
    private OnLoginListener mOnLoginListener;
    private Dialog progressDialog;
    private int cid = 1;

    public LoginDialog(@NonNull Context context) {
        super(context);
    }

    public void setOnLoginListener(OnLoginListener pOnLoginListener) {
        mOnLoginListener = pOnLoginListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View lView = LayoutInflater.from(getContext()).inflate(R.layout.login_dialog_layout, null);
        // The content view is set before the click handlers are attached.
        setContentView(lView);
        lView.findViewById(R.id.weixin_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener's login flow starts with the dialog already
                // closed.
                dismiss();
                if (mOnLoginListener != null) {
                    mOnLoginListener.wx();
                }
            }
        });
        lView.findViewById(R.id.qq_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnLoginListener != null) {
                    mOnLoginListener.qq();
                }
            }
        });
        lView.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QQ number comes from the kefuQQ string resource; unlike the other buttons
                // this one does not dismiss the dialog.
                AppUtils.startQQ(getContext(), getContext().getString(R.string.kefuQQ));
            }
        });
        lView.findViewById(R.id.cha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnLoginListener {
        public void wx();

        public void qq();
    }
}
