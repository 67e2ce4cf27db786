/*
 * Purchase records in one shape for both whole-book and per-chapter purchases; is_long tells which
 * kind a record is. Its "0" means the same as in BookBean.is_long. Every field is a string, so
 * amounts and counts must be parsed before any arithmetic.
 */
package com.velreria.hongdou.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 已购书籍 / 已购章节
 */
public class PurchaseEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String id;
        /** "0" 按章购买，其他为整本购买的短篇 */
        private String is_long;
        private String pic;
        private String title;
        /** 已购章数 */
        private String count;
        /**
         * A string amount; parse it before summing with vouchers or other records.
         */
        private String bi;
        private String vouchers;
        /** 购买时间（秒） */
        private String ctime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIs_long() {
            return is_long;
        }

        public void setIs_long(String is_long) {
            this.is_long = is_long;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getBi() {
            return bi;
        }

        public void setBi(String bi) {
            this.bi = bi;
        }

        public String getVouchers() {
            return vouchers;
        }

        public void setVouchers(String vouchers) {
            this.vouchers = vouchers;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }
    }
}
