/*
 * Response holding a book's table of contents. Each BookChapterBean is Serializable, so
 * CacheManager can store the whole list in ACache under the book id and read it back later.
 */
package com.velreria.hongdou.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 章节目录
 */
public class BookChaptersEntity extends BaseEntity {
    /**
     * Null until set, because nothing here gives it a default.
     */
    private List<BookChapterBean> data;

    public List<BookChapterBean> getData() {
        return data;
    }

    public void setData(List<BookChapterBean> data) {
        this.data = data;
    }

    /**
     * One table-of-contents entry; vip is a string and state an int, so free/paid is checked with
     * equals and purchased with ==.
     */
    public static class BookChapterBean implements Serializable {
        private String id;
        private String title;
        /** "0" 免费，"1" 收费 */
        private String vip;
        /** 1 已购买 */
        private int state;
        private int price;
        /** 本地书：章节在全文中的起止位置 */
        private int start_point_local;
        private int end_point_local;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getStart_point_local() {
            return start_point_local;
        }

        public void setStart_point_local(int start_point_local) {
            this.start_point_local = start_point_local;
        }

        public int getEnd_point_local() {
            return end_point_local;
        }

        public void setEnd_point_local(int end_point_local) {
            this.end_point_local = end_point_local;
        }
    }
}
