/*
 * Renders each bookmark as one row: a grey numbered prefix with the bookmark's title, followed by
 * its description with spaces and line breaks taken out. The layout id is handed to ArrayAdapter,
 * but getView builds every row itself.
 */
package com.velreria.hongdou.read.ui.adapter;

import android.content.Context;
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
import com.velreria.hongdou.read.bean.support.BookMark;

import java.util.List;

public class BookMarkAdapter extends ArrayAdapter<BookMark> {

    public BookMarkAdapter(Context context, List<BookMark> pMarkList) {
        super(context, R.layout.item_read_mark, pMarkList);
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so nothing from an
        // earlier row carries over.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_read_mark,null);
        TextView tv = (TextView) view.findViewById(R.id.tvMarkItem);
        BookMark lBookMark = getItem(position);
        // Position is zero-based, so the first bookmark titled "Ch1" starts as "1. Ch1: ".
        SpannableString spanText = new SpannableString(new StringBuilder()
                .append(position + 1).append(". ")
                .append(lBookMark != null ? lBookMark.title : null)
                .append(": ").toString());

        // The span covers only the prefix and its end is exclusive, so the description appended
        // below keeps the TextView's own colour.
        spanText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.md_grey_700)),
                0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(spanText);
        if (lBookMark.desc != null) {
            String content = lBookMark.desc;
            tv.append(content.replaceAll("　", "")
                    .replaceAll(" ", "")
                    .replaceAll("\n", ""));
        }
        return view;
    }
}
