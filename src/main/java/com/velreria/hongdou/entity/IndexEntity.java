/*
 * Store front page: a list of titled sections, each with its own list of book cards.
 */
package com.velreria.hongdou.entity;

import java.util.List;

/**
 * 书城首页：7 个栏目
 */
public class IndexEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One section: its heading and its books, in the order received.
     */
    public static class DataBean {
        private String title;
        private List<BookListItemBean> list;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<BookListItemBean> getList() {
            return list;
        }

        public void setList(List<BookListItemBean> list) {
            this.list = list;
        }
    }
}
