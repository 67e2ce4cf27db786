/*
 * Shows a dialog that lists books in a three-column grid, lets the user pick one and hands the
 * pick to OnBuyListener when buy is tapped. The adapter's item click only records the book in
 * mBookListItemBean. The buy button reads that field, and shows a toast instead when nothing has
 * been picked yet. Back presses and outside taps do not close the dialog, so within its own views
 * only the cha button does.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.R;
import com.velreria.hongdou.adapter.ActivityDialogRvAdapter;
import com.velreria.hongdou.entity.BookListItemBean;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.recycleUtils.GridRecycleItemDecoration;

import java.util.List;

/**
 * 活动弹框
 */

public class RMB2ActivityDialog extends AlertDialog {
    /**
     * Handed to the adapter as it is in onCreate; the dialog reads it nowhere else.
     */
    private List<BookListItemBean>   mBeanList;
    /**
     * Stays null until the first item click, and each later click replaces it, so buy always uses
     * the most recently tapped book.
     */
    private BookListItemBean         mBookListItemBean;
    private OnBuyListener            mOnBuyListener;

    public void setOnBuyListener(OnBuyListener pOnBuyListener) {
        mOnBuyListener = pOnBuyListener;
    }

    public RMB2ActivityDialog(@NonNull Context context, List<BookListItemBean> pBeanList) {
        super(context);
        this.mBeanList = pBeanList;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View lView = LayoutInflater.from(getContext()).inflate(R.layout.rmb_2_activity_layout,
                null);
        RecyclerView lRecyclerView = (RecyclerView) lView.findViewById(R.id.book_list);
        lRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Draws gaps of half Constant.GridSpacing in white between the grid cells.
        lRecyclerView.addItemDecoration(new GridRecycleItemDecoration(Constant.GridSpacing / 2,
                ContextCompat.getColor(getContext(), R.color.md_white_1000)));
        ActivityDialogRvAdapter lAdapter = new ActivityDialogRvAdapter(getContext(), mBeanList, R.layout.item_book);
        lRecyclerView.setAdapter(lAdapter);
        lAdapter.setOnItemClickListener(new ActivityDialogRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, BookListItemBean item) {
                mBookListItemBean = item;
            }
        });
        lView.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBookListItemBean != null) {
                    if (mOnBuyListener != null) {
                        // Buying leaves the dialog open; whether it is dismissed is up to the
                        // listener.
                        mOnBuyListener.buy(mBookListItemBean);
                    }
                } else {
                    ToastUtils.showToast("请先选择书籍");
                }
            }
        });
        lView.findViewById(R.id.cha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(lView);
    }

    public interface OnBuyListener {
        void buy(BookListItemBean book);
    }
}
