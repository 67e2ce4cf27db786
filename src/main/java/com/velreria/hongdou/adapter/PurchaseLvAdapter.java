/*
 * Binds purchased-book records to rows of the layout passed to the constructor. Each row shows a
 * rounded cover, the title, a purchase summary that depends on whether the book is long or short,
 * and the latest purchase time. A ViewHolder kept in the view tag lets recycled rows skip view
 * lookups. The cover size comes from Constant and is set once, when a row is first inflated.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.PurchaseEntity;
import com.velreria.hongdou.utils.TimeUtils;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;

import java.util.List;

public class PurchaseLvAdapter extends ArrayAdapter<PurchaseEntity.DataBean> {
    /**
     * The layout resource inflated for each new row. It must contain synopsis, book_name, writer,
     * book_cover and read_now.
     */
    private int layoutId;
    public PurchaseLvAdapter(@NonNull Context context, @LayoutRes int resource, List<PurchaseEntity.DataBean> pList) {
        super(context, resource,pList);
        layoutId = resource;
    }

    @NonNull
    @Override
    public View getView(int position,@Nullable View convertView,@NonNull ViewGroup parent) {
        ViewHolder lViewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(layoutId,null);
            lViewHolder = new ViewHolder();
            lViewHolder.time = convertView.findViewById(R.id.synopsis);
            lViewHolder.bookName = convertView.findViewById(R.id.book_name);
            lViewHolder.bookNumber = convertView.findViewById(R.id.writer);
            lViewHolder.bookCover = convertView.findViewById(R.id.book_cover);
            // The cast requires the cover's parent to be a RelativeLayout. Sizing it once is
            // enough, because recycled rows keep their layout params.
            RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) lViewHolder.bookCover.getLayoutParams();
            lLayoutParams.width = Constant.CoverWidth;
            lLayoutParams.height = Constant.CoverHeight;
            lViewHolder.bookCover.setLayoutParams(lLayoutParams);
            convertView.setTag(lViewHolder);
        }else {
            lViewHolder = (ViewHolder) convertView.getTag();
        }
        PurchaseEntity.DataBean lDataBean = getItem(position);
        assert lDataBean != null;
        SetGlideImageView.setRoundImage(getContext(), lDataBean.getPic(), lViewHolder.bookCover, 8);
        // Hidden on every bind. It is looked up directly because the ViewHolder does not cache it.
        convertView.findViewById(R.id.read_now).setVisibility(View.GONE);
        lViewHolder.bookName.setText(lDataBean.getTitle());
        // An is_long of 0 shows the number of chapters bought. Any other non-empty value shows the
        // coin price for the whole short book. An empty or null value leaves the writer text
        // untouched.
        if (!TextUtils.isEmpty(lDataBean.getIs_long())){
            if (lDataBean.getIs_long().equals("0")){
                lViewHolder.bookNumber.setText("已购 "+lDataBean.getCount()+" 章");
            }else {
                lViewHolder.bookNumber.setText(lDataBean.getBi()+"书币购整本短篇");
            }
        }
        // The view cached as time (id synopsis) gets a label, two line breaks, and ctime converted
        // from seconds to milliseconds.
        lViewHolder.time.setText("最新购买时间:\n\n "+TimeUtils.getDateTimeFromMillisecond(Long.valueOf(Long.valueOf(lDataBean.getCtime())*1000)));
        return convertView;
    }


    class ViewHolder{
        TextView time;
        TextView bookName;
        TextView bookNumber;
        ImageView bookCover;
    }
}
