/*
 * Sign-in history grouped by month. Each entry names a year and a month and lists that month's
 * signed days as strings.
 */
package com.velreria.hongdou.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 签到记录：按月分组
 */
public class SignListEntity extends BaseEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private String year;
        /** 1-12 */
        private String month;
        private List<String> days;

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public List<String> getDays() {
            return days;
        }

        public void setDays(List<String> days) {
            this.days = days;
        }
    }
}
