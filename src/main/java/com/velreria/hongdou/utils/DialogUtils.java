/*
 * Builds the app's dialogs: a blocking progress dialog, a text notice, a two-button confirm dialog
 * and an animated loading dialog. The confirm dialog reports the pressed button through one static
 * listener, which callers set with setOnSureOrCancelListener before showing it and which is
 * cleared whenever that dialog is dismissed. Each show method displays its dialog before returning
 * it, except showLoadingDialog, which leaves showing to the caller.
 */
package com.velreria.hongdou.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreria.hongdou.R;

public class DialogUtils {
    /**
     * Shared by all confirm dialogs; a listener set while a confirm dialog is open is cleared when
     * that dialog is dismissed.
     */
    private static OnSureOrCancelListener mOnSureOrCancelListener;

    public interface OnSureOrCancelListener {
        void choice(boolean choice);
    }

    public static void setOnSureOrCancelListener(OnSureOrCancelListener pOnSureOrCancelListener) {
        mOnSureOrCancelListener = pOnSureOrCancelListener;
    }

    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.wait_dialog_layout, null);
        dialog.setContentView(view);
        // Not cancelable, so back presses and outside touches do not close it; the caller must
        // dismiss the returned dialog.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Reuses the progress layout with the progress bar hidden and the text shown on a dark grey
     * background; it stays cancelable by default.
     */
    public static Dialog showTextDialog(Context context, String text) {
        Dialog dialog = new Dialog(context, R.style.MyDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.wait_dialog_layout, null);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.md_grey_800));
        view.findViewById(R.id.progressbar).setVisibility(View.GONE);
        TextView text1 = (TextView) view.findViewById(R.id.text);
        text1.setVisibility(View.VISIBLE);
        text1.setText(text);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    public static Dialog showSureDialog(Context context, String text) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        // Because the listener is cleared here, each confirm dialog needs its listener set again
        // before it is shown.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mOnSureOrCancelListener = null;
            }
        });
        View view = LayoutInflater.from(context).inflate(R.layout.system_setting_layout, null);
        view.findViewById(R.id.not_hint).setVisibility(View.GONE);
        TextView lTextView = (TextView) view.findViewById(R.id.title2);
        lTextView.setText(text);
        TextView loginOut = (TextView) view.findViewById(R.id.button_2);
        //圆角矩形
        GradientDrawable lGradientDrawable = new GradientDrawable();
        lGradientDrawable.setColor(ContextCompat.getColor(context, R.color.theme_color));
        // The eight values are x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners in turn, so only the bottom-right corner is rounded, by 5dp.
        lGradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, DpiUtils.dipTopx(5), DpiUtils.dipTopx(5), 0, 0});
        loginOut.setBackgroundDrawable(lGradientDrawable);
        // Button 2 is labelled log out and reports false; button 1 is labelled cancel and reports
        // true.
        loginOut.setText("注销登录");
        loginOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the choice is reported; with no listener set, a
                // click only closes it.
                dialog.dismiss();
                if (mOnSureOrCancelListener != null)
                    mOnSureOrCancelListener.choice(false);
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.button_1);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (mOnSureOrCancelListener != null)
                    mOnSureOrCancelListener.choice(true);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private static Dialog reLogin_dialog;

    /**
     * The animation starts before the dialog is shown, and show() is left to the caller.
     */
    public static Dialog showLoadingDialog(Context pContext, boolean canCancel) {
        Dialog dialog = new Dialog(pContext, R.style.MyDialog);
        ImageView imageView = new ImageView(pContext);
        AnimationDrawable lDrawable = (AnimationDrawable) ContextCompat.getDrawable(pContext, R.drawable.loading_anim);
        imageView.setImageDrawable(lDrawable);
        lDrawable.start();
        dialog.setContentView(imageView);
        dialog.setCancelable(canCancel);
        return dialog;
    }

    /**
     * Starts false and is only read here, through isDownload.
     */
    private static boolean isDownload = false;

    public static boolean isDownload() {
        return isDownload;
    }
}
