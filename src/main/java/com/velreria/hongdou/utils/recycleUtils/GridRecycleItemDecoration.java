/*
 * Gives every grid cell equal spacing on all sides, outer edges included, and paints those gaps in
 * one colour. getItemOffsets shares each row's horizontal spacing out among the columns so that
 * edge gaps and inner gaps are all one spacing wide, and onDraw fills the decorated band around
 * each visible child. The column count comes from a GridLayoutManager; any other layout manager
 * counts as one column.
 */
package com.velreria.hongdou.utils.recycleUtils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格间距：每列左右、每行上下都留 spacing（含四周边缘），间距用 color 画出
 */
public class GridRecycleItemDecoration extends RecyclerView.ItemDecoration {
    private int mSpacing;
    private Paint mPaint;

    public GridRecycleItemDecoration(int spacing, int color) {
        mSpacing = spacing;
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        // The column comes from the adapter position, so this expects every item to take exactly
        // one span.
        int column = position % spanCount;
        // With spacing 12 and 3 columns, column 0 gets left 12 and right 4, column 1 gets 8 and 8,
        // and column 2 gets 4 and 12, so neighbouring gaps add up to 12 (4+8, 8+4).
        outRect.left = mSpacing - column * mSpacing / spanCount;
        outRect.right = (column + 1) * mSpacing / spanCount;
        // Only the first row gets a top gap while every row gets a bottom gap, so rows end up one
        // spacing apart, not two.
        if (position < spanCount) {
            outRect.top = mSpacing;
        }
        outRect.bottom = mSpacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = lm.getDecoratedLeft(child);
            int top = lm.getDecoratedTop(child);
            int right = lm.getDecoratedRight(child);
            int bottom = lm.getDecoratedBottom(child);
            // Four rectangles fill the band between the child's bounds and its decorated bounds:
            // full-width strips above and below, then strips on the left and right between the
            // child's top and bottom.
            c.drawRect(left, top, right, child.getTop(), mPaint);
            c.drawRect(left, child.getBottom(), right, bottom, mPaint);
            c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), mPaint);
            c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), mPaint);
        }
    }
}
