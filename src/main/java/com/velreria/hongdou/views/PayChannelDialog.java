/*
 * Shows a payment dialog that offers two channels as radio buttons and passes the chosen channel
 * code to OnPayListener when the pay button is tapped. The price given to the constructor or to
 * setPrice is read only in onCreate, where it fills the label. A setPrice call therefore changes
 * the text only if it is made before the dialog is first created. Channel 1 is preselected, and
 * the two button listeners switch the code between 1 and 2.
 */
package com.velreria.hongdou.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velreria.hongdou.R;

/**
 * 支付渠道选择弹框
 */

public class PayChannelDialog extends AlertDialog {
    private OnPayListener    mOnPayListener;
    private int              price       = 0;
    /**
     * Starts at 1 to match the wx_pay button checked in onCreate; only the two check listeners
     * below change it.
     */
    private int              pay_channel = 1; //支付渠道，1.微信支付，2.支付宝支付

    public PayChannelDialog(Context context, int price) {
        super(context, 0);
        this.price = price;
    }


    public void setPrice(int pPrice) {
        price = pPrice;
    }

    public void setOnPayListener(OnPayListener pOnPayListener) {
        mOnPayListener = pOnPayListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window background transparent so that only what the inflated layout draws is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent)));
        View lView = LayoutInflater.from(getContext()).inflate(R.layout
                .dialog_pay_channel, null);
        setContentView(lView);
        TextView priceTv = (TextView) lView.findViewById(R.id.price);
        // price * 100 is computed before the string join, so a price of 6 reads 购买600个书币.
        priceTv.setText("购买" + price * 100 + "个书币");
        RadioButton wx_pay = (RadioButton) lView.findViewById(R.id.wx_pay);
        RadioButton ali_pay = (RadioButton) lView.findViewById(R.id.ali_pay);
        // This runs before the listeners are attached, so it triggers neither of them and
        // pay_channel keeps its default of 1.
        wx_pay.setChecked(true);
        wx_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked event writes a code; the uncheck event of the other button is
                // ignored.
                if (isChecked) {
                    pay_channel = 1;
                }
            }
        });
        ali_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pay_channel = 2;
                }
            }
        });
        lView.findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPayListener != null) {
                    // Sends the current code without closing the dialog, so whether it is
                    // dismissed is up to the listener.
                    mOnPayListener.pay(pay_channel);
                }
            }
        });
        lView.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public interface OnPayListener {
        void pay(int channel);
    }
}
