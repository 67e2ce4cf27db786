/*
 * Response for one chapter's text plus its purchase outcome. CacheManager.saveChapterFile writes
 * txt to that chapter's file as UTF-8 bytes, so the cache keeps the text exactly as received.
 */
package com.velreria.hongdou.entity;

import java.io.Serializable;

/**
 * 章节内容
 */
public class ChapterEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /** 加密的正文，用 MD5.DecipheringArtical 解开 */
        private String txt;
        /** 1 本次购买，2 已购买，0 不需要购买 */
        private int dy;
        private int bi;
        /**
         * A string, so checks against it need equals.
         */
        private String vip;

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public int getDy() {
            return dy;
        }

        public void setDy(int dy) {
            this.dy = dy;
        }

        public int getBi() {
            return bi;
        }

        public void setBi(int bi) {
            this.bi = bi;
        }

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }
    }
}
