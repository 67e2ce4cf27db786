/*
 * Lists hot search keywords, showing each entry's title in a single text view. Recycled rows keep
 * their looked-up view in a holder stored in the tag, and every call rewrites the text for the
 * current position.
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
import com.velreria.hongdou.entity.SearchHotKey;

import java.util.List;

public class HotWordLvAdapter extends ArrayAdapter<SearchHotKey.DataBean.ListBean> {

    public HotWordLvAdapter(@NonNull Context context,
                            @LayoutRes
                            int resource, List<SearchHotKey.DataBean.ListBean> pDataBeanList) {
        // The list becomes the adapter's data; inflation always uses item_word_search instead of
        // the resource id.
        super(context, resource, pDataBeanList);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder lViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_word_search, null);
            lViewHolder = new ViewHolder();
            lViewHolder.hotTv = convertView.findViewById(R.id.hot_word);

            convertView.setTag(lViewHolder);
        } else {
            lViewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem must return a non-null bean here, since its title is read directly.
        SearchHotKey.DataBean.ListBean lBean = getItem(position);
        lViewHolder.hotTv.setText(lBean.getTitle());
        return convertView;

    }

    class ViewHolder {
        TextView hotTv;
    }

}
