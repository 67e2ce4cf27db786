/*
 * Lets an activity learn which back-handling fragment currently has focus.
 */
package com.velreria.hongdou.base;

public interface BackHandledInterface {
    /**
     * 设置当前获取焦点的Fragment
     */
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
