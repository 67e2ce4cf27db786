/*
 * Declares a dialog whose whole content is the pay_dialog_layout view, plus a listener interface
 * that takes a price. The constructors differ only in theme and cancel handling. All but the first
 * keep the given integer list in mList.
 */
package com.velreria.hongdou.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.velreria.hongdou.R;

import java.util.List;

public class PayDialog extends AlertDialog {
    private List<Integer>    mList;
    private RadioGroup       mRadioGroup;
    private int              money       = 0;
    private OnPayListener    mOnPayListener;

    public void setOnPayListener(OnPayListener pOnPayListener) {
        mOnPayListener = pOnPayListener;
    }

    public PayDialog(Context context) {
        // Uses the MyDialog style and leaves mList null.
        super(context, R.style.MyDialog);
    }

    public PayDialog(Context context, @StyleRes int themeResId, List<Integer> pList) {
        super(context, themeResId);
        this.mList = pList;
    }

    public PayDialog(Context context, List<Integer> pList) {
        super(context);
        this.mList = pList;
    }

    public PayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, List<Integer> pList) {
        super(context, cancelable, cancelListener);
        this.mList = pList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the layout parameters come from setContentView rather
        // than from the layout's root element.
        View lView = LayoutInflater.from(getContext()).inflate(R.layout.pay_dialog_layout, null);
        setContentView(lView);
    }

    public interface OnPayListener {
        void price(int price);
    }
}
