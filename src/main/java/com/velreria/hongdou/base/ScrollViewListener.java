/*
 * Callback that receives the new and previous scroll offsets of an observable scroll view.
 */
package com.velreria.hongdou.base;

import com.velreria.hongdou.views.ObservableScrollView;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
