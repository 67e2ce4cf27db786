/*
 * Joins values into hyphen-separated cache keys and indents book text by paragraph with the prefix
 * from getTwoSpaces.
 */
package com.velreria.hongdou.read.utils;

public class StringUtils {

    /**
     * 按照参数的格式，拼接成字符串
     */
    public static String creatAcacheKey(Object... param) {
        // Each value gets a leading "-" and the first "-" is then removed: ("a", 3) becomes "-a-3"
        // and then "a-3". No arguments give an empty key.
        String key = "";
        for (Object obj : param) {
            key = key + "-" + obj;
        }
        key = key.replaceFirst("-", "");
        return key;
    }
    /**
     * 格式化内容
     */
    public static String formatContent(String pContent){

        // Example: "A\n\nB" loses its blank line to become "A\nB", then every line start gets the
        // indent, giving indent+"A\n"+indent+"B".
        String result = pContent.replaceAll("[[\u00A0]]*", "")
                .replaceAll("[[ ]]*", "")
                .replace("\n\n", "\n")
                .replace("\n", "\n" + getTwoSpaces());
        return getTwoSpaces()+result;
    }

    /**
     * 获取全角空格
     */
    public static String getTwoSpaces() {
        return "　　";
    }
}
