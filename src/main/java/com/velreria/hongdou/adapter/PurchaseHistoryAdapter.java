/*
 * Binds purchase-history records to list rows. Each row shows the top-up amount highlighted in the
 * theme color, the formatted creation time, the order number, and the credited amount with a plus
 * sign. Rows are inflated once and then reused through a ViewHolder stored in the view tag, so a
 * recycled row only has its text refilled.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.PurchaseHistroyEntity;
import com.velreria.hongdou.utils.TimeUtils;

import java.util.List;

/**
 * 购币历史
 */
public class PurchaseHistoryAdapter extends ArrayAdapter<PurchaseHistroyEntity.DataBean>{
    public PurchaseHistoryAdapter(@NonNull Context context, @LayoutRes int resource, List<PurchaseHistroyEntity.DataBean> pDataBeanList) {
        super(context, resource,pDataBeanList);
    }


    /**
     * Builds a new row or reuses one, then fills it from the item at position. A recycled
     * convertView must carry the ViewHolder that this method stores in its tag.
     */
    @NonNull
    @Override
    public View getView(int position,@Nullable View convertView,@NonNull ViewGroup parent) {
        ViewHolder lViewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_purchase_history,null);
            lViewHolder = new ViewHolder();
            lViewHolder.title = convertView.findViewById(R.id.text_1);
            lViewHolder.time = convertView.findViewById(R.id.time);
            lViewHolder.order = convertView.findViewById(R.id.order_id);
            lViewHolder.bi = convertView.findViewById(R.id.bi);
            convertView.setTag(lViewHolder);
        }else {
            lViewHolder = (ViewHolder) convertView.getTag();
        }
        PurchaseHistroyEntity.DataBean lDataBean = getItem(position);
        assert lDataBean != null;
        String zhi = "充值" + lDataBean.getRmb() + "元";
        SpannableString lSpannableString = new SpannableString(zhi);
        ForegroundColorSpan lForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.theme_color));
        // The span starts after the two-character prefix and stops before the one-character
        // suffix, so only the amount is colored. For getRmb() of 30 the text is 充值30元 with length
        // 5, and indices 2 to 4 cover 30.
        lSpannableString.setSpan(lForegroundColorSpan,2,zhi.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lViewHolder.title.setText(lSpannableString);
        // ctime is in seconds and is multiplied by 1000 to get milliseconds before formatting, so
        // 1500000000 becomes 1500000000000.
        lViewHolder.time.setText(TimeUtils.getDateTimeFromMillisecond(Long.valueOf(Long.valueOf(lDataBean.getCtime())*1000)));
        lViewHolder.order.setText("订单号："+lDataBean.getNo());
        lViewHolder.bi.setText("+"+lDataBean.getMoney());
        return convertView;
    }


    /**
     * Caches the four TextViews so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder{
        TextView title;
        TextView time;
        TextView order;
        TextView bi;
    }
}
