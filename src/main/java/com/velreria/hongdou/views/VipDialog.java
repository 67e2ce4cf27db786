/*
 * Dialog that lets the user pick one VIP plan from a list and reports the choice on pay. onCreate
 * builds one radio button per plan inside the layout's radio group, and each button's click stores
 * its plan in choiceDataBean. The first plan is both chosen in the constructor and checked in the
 * group, so the stored choice and the visible selection agree from the start. The pay button hands
 * the current choice to the listener set through setOnPayListener.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.VipEntity;
import com.velreria.hongdou.utils.DpiUtils;
import com.velreria.hongdou.utils.ToastUtils;
import com.velreria.hongdou.utils.ViewUtils;

import java.util.List;

public class VipDialog extends AlertDialog {
    private RadioGroup mRadioGroup;
    private List<VipEntity.DataBean> mList;
    private OnPayListener mOnPayListener;
    /**
     * Starts as the first plan, so pressing pay without touching a button pays for that plan.
     */
    private VipEntity.DataBean choiceDataBean;

    public void setOnPayListener(OnPayListener pOnPayListener) {
        this.mOnPayListener = pOnPayListener;
    }

    public VipDialog(Context context, List<VipEntity.DataBean> pList) {
        super(context);
        this.mList = pList;
        // The list must hold at least one plan, because get(0) fails on an empty list.
        choiceDataBean = mList.get(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent)));

        View lView = LayoutInflater.from(getContext()).inflate(R.layout.pay_dialog_layout, null);
        lView.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        mRadioGroup = (RadioGroup) lView.findViewById(R.id.price_rg);

        TextView title = (TextView) lView.findViewById(R.id.title);
        title.setText("请选择VIP类型");

        int padding = DpiUtils.dipTopx(12);
        for (final VipEntity.DataBean lDataBean : mList) {
            RadioButton lButton = new RadioButton(getContext());

            ViewUtils.RadioButtonNullDrawable(lButton);

            String text = lDataBean.getRmb();

            // Pad shorter prices so the separators line up
            switch (lDataBean.getRmb().length()) {
                // Prices get fewer trailing spaces as they grow longer, so the price 9 becomes "9元
                // |    desc". A price of any length other than 1, 2 or 3 shows alone, with no unit
                // or description.
                case 1:
                    text += "元      |    " + lDataBean.getDesc();
                    break;
                case 2:
                    text += "元    |    " + lDataBean.getDesc();
                    break;
                case 3:
                    text += "元  |    " + lDataBean.getDesc();
                    break;
            }

            lButton.setTextSize(16);
            lButton.setText(text);
            lButton.setPadding(padding, padding, padding, padding);
            lButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vip_item_bg));
            int states[][] = new int[2][];
            states[0] = new int[]{android.R.attr.state_checked};
            states[1] = new int[]{};

            // From API 23 the color resource is applied as a full state list, so checked and
            // unchecked buttons differ; below that only a single color is read from it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ColorStateList csl = getContext().getColorStateList(R.color.vip_text_color);
                lButton.setTextColor(csl);
            } else {
                lButton.setTextColor(ContextCompat.getColor(getContext(), R.color.vip_text_color));
            }
            RadioGroup.LayoutParams lLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every plan but the last gets a 15dp bottom gap. The test compares references, so
            // only the final object in the list goes without a gap.
            if (lDataBean != mList.get(mList.size() - 1)) {
                lLayoutParams.bottomMargin = DpiUtils.dipTopx(15);
            }
            lButton.setLayoutParams(lLayoutParams);

            lButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks record the plan directly instead of reading the group's checked id.
                    choiceDataBean = lDataBean;
                }
            });

            mRadioGroup.addView(lButton);
        }

        ((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);

        lView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView pay = (TextView) lView.findViewById(R.id.pay);
        pay.setText("立即开通");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceDataBean == null) {
                    ToastUtils.showToast("您还未选择VIP类型");
                } else {
                    // Without a listener the pay click has no effect and the dialog stays open.
                    if (mOnPayListener != null) {
                        mOnPayListener.vip(choiceDataBean);
                    }
                }
            }
        });

        setContentView(lView);
    }

    public interface OnPayListener {
        void vip(VipEntity.DataBean pDataBean);
    }
}
