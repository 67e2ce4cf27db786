/*
 * One-method interface; implementers get the flag for each change.
 */
package com.velreria.hongdou.publish;

/**
 * ViewPager 横向滑动开始（true）与结束（false）的通知
 */
public interface IsHorizontalMoveListener {
    void isHorizontal(boolean is);
}
