/*
 * Search suggestions nested as data → list → title. Only titles come back, with no book ids,
 * unlike HotSearchEntity.
 */
package com.velreria.hongdou.entity;

import java.util.List;

/**
 * 搜索联想词
 */
public class SearchHotKey extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {
            private String title;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
