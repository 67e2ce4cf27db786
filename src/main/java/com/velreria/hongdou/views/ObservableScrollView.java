/*
 * A ScrollView that passes each change of scroll offset on to one optional listener, after
 * ScrollView has handled it.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.velreria.hongdou.base.ScrollViewListener;

/**
 * A ScrollView that reports its scroll changes to a ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {
    /**
     * There is at most one listener; setting a new one replaces the old one, and null stops the
     * reports.
     */
    private ScrollViewListener mScrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so ScrollView's own handling is done before the listener sees the new
        // offsets x, y and the previous ones oldx, oldy.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
