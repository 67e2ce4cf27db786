package com.velreria.hongdou.read.readview;

/**
 * 文档允许的状态
 */
public enum BookStatus {
    /**
     * 无上一页
     */
    NO_PRE_PAGE,
    /**
     * 无下一页
     */
    NO_NEXT_PAGE,
    /**
     * 上一章加载失败
     */
    PRE_CHAPTER_LOAD_FAILURE,
    /**
     * 下一章加载失败
     */
    NEXT_CHAPTER_LOAD_FAILURE,
    /**
     * 加载成功
     */
    LOAD_SUCCESS;
}
