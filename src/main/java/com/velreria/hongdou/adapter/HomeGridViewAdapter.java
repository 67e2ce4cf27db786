/*
 * Supplies grid cells for recommended books, inflating item_book on first use and tagging each
 * cell with a holder for its cover and title views. Recycled cells are returned as passed in.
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
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.views.AnimationBookView;

import java.util.List;

public class HomeGridViewAdapter extends ArrayAdapter<Recommend.RecommendBooks> {

    public HomeGridViewAdapter(@NonNull Context context,
                               @LayoutRes
                               int resource,
                               List<Recommend.RecommendBooks> pRecommendBookses) {
        // The list becomes ArrayAdapter's data, which sets the cell count through getCount; the
        // resource id is not used for inflation.
        super(context, resource, pRecommendBookses);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View
            convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // No parent is passed to inflate, so the cell is created without layout params from a
            // parent.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_book, null);
            ViewHolder lViewHolder = new ViewHolder();
            lViewHolder.bookIv = convertView.findViewById(R.id.bookView);
            lViewHolder.bookTv = convertView.findViewById(R.id.book_name);

            // The holder rides on the tag, so later calls can get the cover and title views
            // without looking them up again.
            convertView.setTag(lViewHolder);

        } else {
            ViewHolder tag = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    public class ViewHolder {
        AnimationBookView bookIv;
        TextView bookTv;
    }

}
