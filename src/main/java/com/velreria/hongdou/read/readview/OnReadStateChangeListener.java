/*
 * Callbacks that BaseReadView, and the PageFactory it passes them to, use to report chapter
 * changes, load failures, page changes, flips and centre taps.
 */
package com.velreria.hongdou.read.readview;

public interface OnReadStateChangeListener {

    /**
     * 当加载的章节内容发生改变时执行
     */
    void onChapterChanged(int chapter);

    /**
     * 加载章节失败时执行
     */
    void onLoadChapterFailure(int chapter);

    /**
     * 当前章节加载的页面改变时执行
     */
    void onPageChanged(int chapter, int page);

    /**
     * 翻页时执行
     */
    void onFlip();

    /**
     * 点击中区域或不可翻页时执行
     */
    void onCenterClick();
}
