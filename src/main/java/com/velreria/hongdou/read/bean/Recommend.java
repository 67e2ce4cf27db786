/*
 * Bookshelf payload with public fields and no accessors. The defaults mark a new entry as the
 * user's own, non-short book.
 */
package com.velreria.hongdou.read.bean;

import com.velreria.hongdou.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 书架：自己的书（state "0"）或推荐的书（state "1"）
 */
public class Recommend extends BaseEntity {
    /**
     * Null until filled; nothing here defaults it.
     */
    public List<RecommendBooks> data;

    public static class RecommendBooks implements Serializable {
        public String id;
        public String title;
        public String pic;
        /** 本地书的文件路径 */
        public String path;
        /** 最新章节 id */
        public String aid;
        /** "1" 整本购买的短篇 */
        public String is_short = "0";
        /** "0" 自己的书，"1" 推荐 */
        public String state = "0";
        public String recentReadingTime;
        public boolean isFromSD;
        public boolean haveNewChapter;
    }
}
