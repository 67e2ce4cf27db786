/*
 * Response carrying the signed-in user's profile and balances.
 */
package com.velreria.hongdou.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoEntity extends BaseEntity {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * 登录的用户，保存在 Constant 和 ACache 中
     */
    public static class DataBean implements Serializable {
        private String id;
        /**
         * Saved together with the rest of DataBean, so caching the profile stores the token too.
         */
        private String token;
        private String pic;
        /** 昵称 */
        private String contact;
        /** 书币 */
        private int bi;
        /** 书券 */
        private int vouchers;
        /** 1 VIP */
        private int vip;
        /** VIP 到期时间（秒） */
        private String viptime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public int getBi() {
            return bi;
        }

        public void setBi(int bi) {
            this.bi = bi;
        }

        public int getVouchers() {
            return vouchers;
        }

        public void setVouchers(int vouchers) {
            this.vouchers = vouchers;
        }

        public int getVip() {
            return vip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public String getViptime() {
            return viptime;
        }

        public void setViptime(String viptime) {
            this.viptime = viptime;
        }
    }
}
