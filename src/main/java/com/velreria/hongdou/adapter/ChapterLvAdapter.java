/*
 * Renders a book's chapter list, showing each chapter's title and a pay marker only for paid
 * chapters that are not yet unlocked. Row views are recycled through a holder kept in the view
 * tag, so findViewById runs only when a row is first inflated.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.velreria.hongdou.R;
import com.velreria.hongdou.entity.BookChaptersEntity;

import java.util.List;

public class ChapterLvAdapter extends ArrayAdapter<BookChaptersEntity.BookChapterBean> {

    public ChapterLvAdapter(@NonNull Context context, @LayoutRes int resource, List<BookChaptersEntity.BookChapterBean> pList) {
        // The resource id is handed to ArrayAdapter, but getView always inflates item_chapter_list
        // itself.
        super(context, resource, pList);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder lViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chapter_list, null);
            lViewHolder = new ViewHolder();
            lViewHolder.name = convertView.findViewById(R.id.name);
            lViewHolder.pay = convertView.findViewById(R.id.pay);
            // The holder is stored in the tag so the else branch can reuse the looked-up views of
            // a recycled row.
            convertView.setTag(lViewHolder);

        } else {
            lViewHolder = (ViewHolder) convertView.getTag();
        }

        BookChaptersEntity.BookChapterBean lBookChapterBean = getItem(position);
        assert lBookChapterBean != null;
        lViewHolder.name.setText(lBookChapterBean.getTitle());
        // getVip must not return null because equals is called on it; "0" marks a free chapter,
        // which never shows the pay marker.
        if (lBookChapterBean.getVip().equals("0")) {
            lViewHolder.pay.setVisibility(View.GONE);
        } else {
            // Example: vip "1" with state 1 hides the marker, while vip "1" with state 0 shows it;
            // every bind sets visibility so recycled rows never keep an old state.
            if (lBookChapterBean.getState() == 1) {
                lViewHolder.pay.setVisibility(View.GONE);
            } else {
                lViewHolder.pay.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView pay;
    }
}
