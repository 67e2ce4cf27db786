/*
 * Book list under a tag, wrapped one level deeper than most responses: data is an object whose
 * list field holds the cards.
 */
package com.velreria.hongdou.entity;

import java.util.List;

/**
 * 标签下的书籍列表
 */
public class BookListEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<BookListItemBean> list;

        public List<BookListItemBean> getList() {
            return list;
        }

        public void setList(List<BookListItemBean> list) {
            this.list = list;
        }
    }
}
