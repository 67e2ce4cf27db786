/*
 * Lists search-history strings, one text view per row, reusing recycled rows through a holder
 * stored in the view tag.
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

import java.util.List;

public class HistoryLvAdapter extends ArrayAdapter<String> {

    public HistoryLvAdapter(@NonNull Context context, @LayoutRes int resource, List<String> pStrings) {
        // The resource id reaches ArrayAdapter, but getView always inflates item_history.
        super(context, resource, pStrings);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder lViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_history, null);
            lViewHolder = new ViewHolder();
            lViewHolder.mTextView = convertView.findViewById(R.id.history_tv);
            // Saving the holder lets recycled rows skip the findViewById call.
            convertView.setTag(lViewHolder);
        } else {
            lViewHolder = (ViewHolder) convertView.getTag();
        }
        // Each string is written on every call, so a recycled row always shows its current entry.
        lViewHolder.mTextView.setText(getItem(position));
        return convertView;
    }

    class ViewHolder {
        TextView mTextView;
    }
}
