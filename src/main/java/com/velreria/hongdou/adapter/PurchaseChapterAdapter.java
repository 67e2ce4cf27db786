/*
 * Shows each purchased chapter with its title, purchase time, total cost and, when vouchers were
 * used, the voucher part. Values arrive as strings in PurchaseEntity.DataBean and are parsed while
 * the row is built, so a non-numeric ctime, bi or vouchers throws NumberFormatException there.
 * Rows reuse convertView with a holder stored as its tag.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.PurchaseEntity;
import com.velreria.hongdou.utils.TimeUtils;

import java.util.List;

/**
 * description ：已购章节适配器
 */
public class PurchaseChapterAdapter extends ArrayAdapter<PurchaseEntity.DataBean> {

    public PurchaseChapterAdapter(@NonNull Context context, @LayoutRes int resource, List<PurchaseEntity.DataBean> pList) {
        super(context, resource, pList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder lViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_purchase_chapter, null);
            lViewHolder = new ViewHolder();
            lViewHolder.chapter_name = (TextView) convertView.findViewById(R.id.chapter_name);
            lViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            lViewHolder.price = (TextView) convertView.findViewById(R.id.price);
            lViewHolder.sq = (TextView) convertView.findViewById(R.id.sq);
            convertView.setTag(lViewHolder);
        } else {
            lViewHolder = (ViewHolder) convertView.getTag();
        }

        PurchaseEntity.DataBean lDataBean = getItem(position);
        assert lDataBean != null;
        lViewHolder.chapter_name.setText(lDataBean.getTitle());

        // ctime is treated as seconds and multiplied by 1000 into milliseconds before formatting,
        // e.g. 1500000000 becomes 1500000000000.
        lViewHolder.time.setText(TimeUtils.getDateTimeFromMillisecond(Long.valueOf(Long.valueOf(lDataBean.getCtime()) * 1000)));
        int bi = Integer.valueOf(lDataBean.getBi());
        int sq = Integer.valueOf(lDataBean.getVouchers());

        // The price is coins plus vouchers with a fixed ".00" suffix, e.g. bi 5 and vouchers 3
        // show "-8.00".
        lViewHolder.price.setText("-" + (bi + sq) + ".00");

        // Visibility is set in both branches since a recycled row may still show an earlier item's
        // voucher line; with vouchers 3 the line reads 含书券 3.00.
        if (sq == 0) {
            lViewHolder.sq.setVisibility(View.GONE);
        } else {
            lViewHolder.sq.setVisibility(View.VISIBLE);
            lViewHolder.sq.setText("含书券 " + sq + ".00");
        }

        return convertView;
    }

    class ViewHolder {
        TextView chapter_name;
        TextView time;
        TextView price;
        TextView sq;
    }
}
