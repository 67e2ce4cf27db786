/*
 * Bookmark with a position range, title and description; Serializable so it can be stored.
 */
package com.velreria.hongdou.read.bean.support;

import java.io.Serializable;

/**
 * 书签：chapter 从 1 开始
 */
public class BookMark implements Serializable {
    public int chapter;
    public int startPos;
    public int endPos;
    public String title;
    public String desc;
}
