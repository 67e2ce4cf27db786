/*
 * Groups the string keys for local storage: SharedPreferencesPKey for preference values and
 * ACacheKey for ACache entries. PING_DAO backs Constant.isWoMan at startup, and USER_INFO is the
 * key under which LoginActivity saves the user and Constant restores it from sLocalACache.
 */
package com.velreria.hongdou;

/**
 * 本地存储的键
 */
public class StaticKey {

    /**
     * SharedPreferences 的键
     */
    public static class SharedPreferencesPKey {
        public static final String CHOICED_SEX = "choiced_sex";
        public static final String FRIST_GET_PERMISSION = "frist_get_permission";
        public static final String PING_DAO = "ping_dao";
        public static final String IS_VIP = "is_vip";
        public static final String AUTO_BUY = "auto_buy";
        public static final String HAD_POST_PHONE_INFO = "had_post_phone_info";
        public static final String SHOW_ACTIVITY_DIALOG = "show_activity_dialog";
        public static final String READ_TIME = "read_time";
        public static final String IS_WRITE_SETTING = "is_write_setting";
        public static final String NEST_VERSION_CODE = "nest_version_code";
        public static final String PagerTurnningSharedPreferencesKey = "pager_turnning";
    }

    /**
     * ACache 的键
     */
    public static class ACacheKey {
        /**
         * In the code shown, this key is read and written only through Constant.sLocalACache.
         */
        public static final String USER_INFO = "user_info";
        public static final String SIGNED = "signed";
        public static final String SIGN_LIST = "sign_list";
        public static final String LOCAL_BOOK_CHAPTERS = "local_book_chapters_";
    }
}
