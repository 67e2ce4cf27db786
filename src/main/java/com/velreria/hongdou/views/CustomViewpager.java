/*
 * Sizes a ViewPager to the height of one registered page, chosen by index. Page views sit in a map
 * keyed by position, and mCurrent picks the entry that onMeasure measures; resetHeight changes it
 * and asks for a new layout. When no view is registered for the current index, the pager keeps the
 * height from the normal measure.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager as tall as its current page. The adapter registers each page view with
 * setObjectForPosition, and resetHeight(position) switches to that page's height.
 */
public class CustomViewpager extends ViewPager {
    private int mCurrent = 0;
    /**
     * Entries are only added or replaced, never removed, so views stay referenced here after the
     * adapter has dropped them.
     */
    private Map<Integer, View> mChildrenViews = new HashMap<>();

    public CustomViewpager(Context context) {
        super(context);
    }

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets the pager add its pages; the second one takes the current page's height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = mChildrenViews.get(mCurrent);
        if (child != null) {
            // The page is measured at the pager's width with no height limit, which gives its
            // natural height.
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    public void resetHeight(int current) {
        mCurrent = current;
        // requestLayout leads to a new onMeasure, which reads the updated mCurrent.
        requestLayout();
    }

    public void setObjectForPosition(View view, int position) {
        mChildrenViews.put(position, view);
    }
}
