/*
 * Grid adapter where each item is a drawable resource id. The selected index is held here, and
 * select() redraws the grid through notifyDataSetChanged. getView reuses convertView when one is
 * given.
 */
package com.velreria.hongdou.read.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.velreria.hongdou.R;

import java.util.List;

/**
 * 阅读主题格子：每格是主题背景，选中的一格打勾
 */
public class ReadThemeAdapter extends ArrayAdapter<Integer> {

    /**
     * Position of the checked cell.
     */
    private int selected;

    public ReadThemeAdapter(Context context, List<Integer> themes, int selected) {
        super(context, R.layout.item_read_theme, themes);
        this.selected = selected;
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_read_theme, parent, false);
        ((ImageView) view.findViewById(R.id.ivThemeBg)).setImageResource(getItem(position));
        // Set in both directions because a recycled view keeps its previous visibility.
        view.findViewById(R.id.tvSelected).setVisibility(position == selected ? View.VISIBLE : View.GONE);
        return view;
    }
}
