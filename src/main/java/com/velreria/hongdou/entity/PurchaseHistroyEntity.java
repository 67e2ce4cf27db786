/*
 * Recharge records. Every field, amounts included, arrives as a string.
 */
package com.velreria.hongdou.entity;

import java.util.List;

/**
 * 充值记录
 */
public class PurchaseHistroyEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /** 充值金额（元） */
        private String rmb;
        /** 充值时间（秒） */
        private String ctime;
        /** 订单号 */
        private String no;
        /** 到账书币 */
        private String money;

        public String getRmb() {
            return rmb;
        }

        public void setRmb(String rmb) {
            this.rmb = rmb;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
