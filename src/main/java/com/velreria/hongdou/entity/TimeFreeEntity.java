/*
 * Response wrapper whose data list holds books with a limited free period. Each book extends
 * BookListItemBean with a uid and free start and end values kept as plain strings.
 * TimeFreeBookBean is an inner, non-static class, so each instance needs an enclosing
 * TimeFreeEntity.
 */
package com.velreria.hongdou.entity;

import java.util.List;

public class TimeFreeEntity extends BaseEntity {
    private List<TimeFreeBookBean> data;

    public List<TimeFreeBookBean> getData() {
        return data;
    }

    public void setData(List<TimeFreeBookBean> data) {
        this.data = data;
    }

    public class TimeFreeBookBean extends BookListItemBean{
        private String uid;
        private String free_start;
        private String free_end;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getFree_start() {
            return free_start;
        }

        public void setFree_start(String free_start) {
            this.free_start = free_start;
        }

        public String getFree_end() {
            return free_end;
        }

        public void setFree_end(String free_end) {
            this.free_end = free_end;
        }

        /**
         * Prints only the three fields declared here, not the inherited book fields.
         */
        @Override
        public String toString() {
            return "TimeFreeBookBean{" +
                    "uid='" + uid + '\'' +
                    ", free_start='" + free_start + '\'' +
                    ", free_end='" + free_end + '\'' +
                    '}';
        }
    }
}
