/*
 * Lists ranked books in a ListView, showing each book's rank number, title and contact text from
 * BookListItemBean. getView reuses a recycled row through the ViewHolder kept in its tag and
 * chooses the rank badge background from the position.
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
import com.velreria.hongdou.entity.BookListItemBean;

import java.util.List;

/**
 * 上榜列表适配器
 */
public class UpTopLvAdapter extends ArrayAdapter<BookListItemBean> {

    public UpTopLvAdapter(@NonNull Context context, @LayoutRes int resource, List<BookListItemBean> pBookListBeen) {
        super(context, resource, pBookListBeen);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder lViewHolder;
        // A row is inflated and its views cached in its tag only when there is no recycled row to
        // reuse; otherwise the cached holder is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_up_top, null);
            lViewHolder = new ViewHolder();
            lViewHolder.fire = (TextView) convertView.findViewById(R.id.fire);
            lViewHolder.bookName = (TextView) convertView.findViewById(R.id.book_name);
            lViewHolder.bookWriter = (TextView) convertView.findViewById(R.id.book_writer);
            convertView.setTag(lViewHolder);
        } else {
            lViewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions 0, 1 and 2 each get their own badge background and every later position shares
        // fire4. Every branch sets a background, so a recycled top-three row does not keep its old
        // badge.
        if (position == 0) {
            lViewHolder.fire.setBackgroundResource(R.drawable.fire1);
        } else if (position == 1) {
            lViewHolder.fire.setBackgroundResource(R.drawable.fire2);
        } else if (position == 2) {
            lViewHolder.fire.setBackgroundResource(R.drawable.fire3);
        } else {
            lViewHolder.fire.setBackgroundResource(R.drawable.fire4);
        }
        BookListItemBean lBookListItemBean = getItem(position);
        // The badge shows the 1-based rank, so position 0 reads 1 and position 9 reads 10.
        lViewHolder.fire.setText(String.valueOf(position + 1));
        lViewHolder.bookName.setText(lBookListItemBean.getTitle());
        lViewHolder.bookWriter.setText(lBookListItemBean.getContact());
        return convertView;
    }

    class ViewHolder {
        TextView fire, bookName, bookWriter;
    }
}
