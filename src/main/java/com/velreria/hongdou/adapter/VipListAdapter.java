/*
 * Lists books in a ListView with a rounded cover image, title and daodu text per row, using the
 * row layout passed to the constructor. getView inflates that layout once for each new row and
 * caches the looked-up views in a ViewHolder on the row's tag. It then rebinds the cached views
 * with the book at each position.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.utils.glideUtils.SetGlideImageView;

import java.util.List;

/**
 * VIP列表适配器
 */
public class VipListAdapter extends ArrayAdapter<BookListItemBean> {

    /**
     * Layout inflated for each new row; it must contain item_layout, title, content and image,
     * because getView casts and uses each of them.
     */
    private int layoutID;

    public VipListAdapter(Context context, int layoutIds, List<BookListItemBean> list) {
        super(context, layoutIds, list);
        layoutID = layoutIds;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The holder comes from the recycled row's tag when one exists, so views are found only
        // once per inflated row.
        ViewHolder lViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutID, null);
            lViewHolder = new ViewHolder();
            lViewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
            lViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            lViewHolder.content = (TextView) convertView.findViewById(R.id.content);
            lViewHolder.cover = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(lViewHolder);
        } else {
            lViewHolder = (ViewHolder) convertView.getTag();
        }
        //美化背景
        lViewHolder.itemLayout.setBackgroundResource(R.drawable.bg_item_selector);

        BookListItemBean lBookListItemBean = getItem(position);
        assert lBookListItemBean != null;
        lViewHolder.title.setText(lBookListItemBean.getTitle());
        SetGlideImageView.setRoundImage(getContext(), lBookListItemBean.getPic(), lViewHolder.cover, 2, R.mipmap.default_cover_2);
        lViewHolder.content.setText(lBookListItemBean.getDaodu());
        return convertView;
    }

    /**
     * Views found once per inflated row and stored in the row's tag for later rebinding.
     */
    private class ViewHolder {
        ImageView cover;
        View itemLine;
        TextView title, content;
        LinearLayout itemLayout;
    }

}
