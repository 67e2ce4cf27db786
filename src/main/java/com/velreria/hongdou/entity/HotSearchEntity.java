/*
 * Hot search terms, each pairing a book id with its title.
 */
package com.velreria.hongdou.entity;

import java.util.List;

/**
 * 热门搜索
 */
public class HotSearchEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Not Serializable, unlike most entity beans.
     */
    public static class DataBean {
        /** 书籍 id */
        private String id;
        private String title;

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
    }
}
