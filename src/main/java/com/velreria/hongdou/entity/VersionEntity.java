/*
 * Update-check payload handed to VersionResult. versionCode is an int so it can be compared
 * numerically with the installed build, while versionName, downUrl and des are text. des holds the
 * release notes as separate lines.
 */
package com.velreria.hongdou.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 版本更新
 */
public class VersionEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private int versionCode;
        private String versionName;
        /**
         * Null until set; check it before starting a download.
         */
        private String downUrl;
        /** 更新说明 */
        private List<String> des;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public List<String> getDes() {
            return des;
        }

        public void setDes(List<String> des) {
            this.des = des;
        }
    }
}
