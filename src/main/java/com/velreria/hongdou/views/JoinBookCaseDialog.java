/*
 * Dialog asking whether to add a book to the bookcase, with public views the caller wires up. The
 * field initializers inflate the layout and find the first button; the constructor fills in the
 * labels, the second button's shape and the checkbox. onCreate attaches the inflated view.
 */
package com.velreria.hongdou.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.utils.DpiUtils;

public class JoinBookCaseDialog extends Dialog {
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * dialog's context here.
     */
    private View view = LayoutInflater.from(getContext()).inflate(R.layout.join_book_case_dialog_layout, null);
    /**
     * not_add is the left button (button_1) and add the right one (button_2); both are public so
     * callers can attach click listeners.
     */
    public TextView not_add = (TextView) view.findViewById(R.id.button_1), add;
    public CheckBox not_remind;

    public JoinBookCaseDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        not_add.setText("不了");
        add = (TextView) view.findViewById(R.id.button_2);
        add.setText("加入书架");
        GradientDrawable lGradientDrawable = new GradientDrawable();
        lGradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.theme_color));
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the bottom-right corner gets a 5dp radius.
        lGradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, DpiUtils.dipTopx(5),
                DpiUtils.dipTopx(5), 0, 0});
        add.setBackgroundDrawable(lGradientDrawable);
        not_remind = (CheckBox) view.findViewById(R.id.not_remind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view was inflated earlier in the field initializer, so the public fields are usable
        // before the dialog is shown.
        setContentView(view);
    }
}
