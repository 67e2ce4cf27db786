/*
 * SwipeRefreshLayout that stops taking over touch gestures while a ScrollViewPager reports a
 * horizontal move. The pager's listener sets a shared flag, and onInterceptTouchEvent checks that
 * flag. Until setScrollViewPager is called the flag stays true and the layout intercepts like a
 * plain SwipeRefreshLayout.
 */
package com.velreria.hongdou.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velreria.hongdou.publish.IsHorizontalMoveListener;
import com.velreria.hongdou.utils.LogUtils;

public class HorizontalMoveSwipeRefreshLayout extends SwipeRefreshLayout {

    public HorizontalMoveSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True means the refresh layout may intercept. It is set to the inverse of the last horizontal
     * report from the pager and stays that way until the next report.
     */
    private boolean childDoAction = true;

    public void setScrollViewPager(ScrollViewPager pScrollViewPager) {
        pScrollViewPager.setIsHorizontalMoveListener(new IsHorizontalMoveListener() {
            @Override
            public void isHorizontal(boolean is) {
                childDoAction = !is;
                LogUtils.e("-------->>>" + childDoAction);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when the superclass wants to and no horizontal move is in progress; a
        // horizontal swipe therefore stays with the child pager.
        return super.onInterceptTouchEvent(ev) && childDoAction;
    }
}
