/*
 * Builds every server URL from one host string: the static block reads the system property
 * hongdou.host, falling back to the local address, and passes it to setHost, which fills all the
 * public fields. The fields are plain statics, so a URL copied before a later setHost call keeps
 * the old host.
 */
package com.velreria.hongdou;

/**
 * 接口地址。书城服务器的地址是一个设置：系统属性 hongdou.host，默认是本机。
 */
public class Api {
    public static String HOST;
    public static String INDEX_PATH;
    public static String USER_PATH;
    public static String APP_LOGIN;
    public static String APP_GET_INFO_BY_TOKEN;
    public static String APP_GET_BOOKCASE;
    public static String APP_ADD_BOOKCASE;
    public static String APP_ADD_BOOKCASE_LIST;
    public static String APP_DELETE_BOOKCASE;
    public static String APP_SIGN;
    public static String APP_SIGN_LIST;
    public static String APP_GET_PHONE_INFO;
    public static String APP_PURCHASE_LIST;
    public static String APP_PURCHASE_CHAPTERS;

    static {
        setHost(System.getProperty("hongdou.host", "http://127.0.0.1:8686"));
    }

    public static void setHost(String host) {
        HOST = host;
        INDEX_PATH = host + "/api/index?m=index";
        USER_PATH = host + "/api/user?m=user";
        APP_LOGIN = USER_PATH + "&act=login";
        // Constants ending in "&token=" expect the caller to append the token itself.
        APP_GET_INFO_BY_TOKEN = USER_PATH + "&act=info&token=";
        APP_GET_BOOKCASE = USER_PATH + "&act=bookcase";
        APP_ADD_BOOKCASE = USER_PATH + "&act=addbookcase";
        APP_ADD_BOOKCASE_LIST = USER_PATH + "&act=addbookcaselist";
        APP_DELETE_BOOKCASE = USER_PATH + "&act=delbookcase";
        APP_SIGN = USER_PATH + "&act=sign&token=";
        APP_SIGN_LIST = USER_PATH + "&act=signlist&token=";
        APP_GET_PHONE_INFO = USER_PATH + "&act=phoneinfo";
        APP_PURCHASE_LIST = USER_PATH + "&act=purchase&token=";
        APP_PURCHASE_CHAPTERS = USER_PATH + "&act=purchasechapters";
    }
}
