/*
 * Shows the reward_bi_dialog layout in the CustomDialog theme once onCreate runs, and its only
 * action is the reward_bi_close view, which dismisses the dialog.
 */
package com.velreria.hongdou.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.velreria.hongdou.R;

/**
 * 打赏书币 dialog of the book details screen. There is no reward service, so it only shows its
 * text and closes.
 */
public class RewardBiDialog extends Dialog {

    public RewardBiDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_bi_dialog);
        // The close view must exist in reward_bi_dialog, because findViewById returns null
        // otherwise and setting the listener then throws.
        findViewById(R.id.reward_bi_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
