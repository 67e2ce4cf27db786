/*
 * Lists books by title with a status label: a state containing "0" shows 连载中 (serializing) in
 * green, any other state 已完结 (finished) in dark yellow. Rows reuse convertView, keeping their two
 * text views in a holder stored as its tag.
 */
package com.velreria.hongdou.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.utils.DpiUtils;

import java.util.List;

/**
 * 其他类型书籍菜单适配器
 */
public class OtherLvAdapter extends ArrayAdapter<BookListItemBean> {

    private int padding = 0;

    public OtherLvAdapter(@NonNull Context context, @LayoutRes int resource, List<BookListItemBean> pBookListBeen) {
        super(context, resource, pBookListBeen);
        this.padding = DpiUtils.dipTopx(15);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder lViewHolder;
        if (convertView == null) {
            // The row layout is always item_other_list; the resource given to the constructor only
            // reaches the superclass.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_other_list, null);
            lViewHolder = new ViewHolder();
            lViewHolder.bookName = (TextView) convertView.findViewById(R.id.title);
            lViewHolder.bookState = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(lViewHolder);
        } else {
            lViewHolder = (ViewHolder) convertView.getTag();
        }

        BookListItemBean lBookListItemBean = getItem(position);
        assert lBookListItemBean != null;
        lViewHolder.bookName.setText(lBookListItemBean.getTitle());
        // Uses contains, not equals, so a state such as "10" also counts as serializing; a null
        // state throws.
        if (lBookListItemBean.getState().contains("0")){
            lViewHolder.bookState.setText("连载中");
            // The colour is set in both branches because a recycled row may still carry the other
            // branch's colour.
            lViewHolder.bookState.setTextColor(ContextCompat.getColor(getContext(),R.color.md_green_400));
        }else {
            lViewHolder.bookState.setText("已完结");
            lViewHolder.bookState.setTextColor(ContextCompat.getColor(getContext(),R.color.md_yellow_800));
        }
        return convertView;
    }

    class ViewHolder {
        TextView bookName;
        TextView bookState;
    }
}
