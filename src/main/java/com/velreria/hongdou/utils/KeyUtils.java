/*
 * Builds request strings from a map. getToken signs the key=value pairs plus a trailing key entry
 * with MD5, and getPath joins the same pairs into a query string.
 */
package com.velreria.hongdou.utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class KeyUtils {
    public static String getToken(Map map) {
        String token = "";
        StringBuilder stringBuffer = new StringBuilder();
        // Pairs appear in the map's iteration order, so the signature depends on that order.
        for (Object s : map.keySet()) {
            stringBuffer.append(s).append("=").append(map.get(s)).append("&");
        }
        stringBuffer.append("key=").append("YOUR_SIGN_KEY");

        try {
            // If MD5 throws, the token stays "" and that empty string is returned.
            token = MD5.GetMD5Code(stringBuffer.toString().trim());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return token;
    }

    public static String getPath(Map map) {
        StringBuilder lStringBuilder = new StringBuilder();
        for (Object s : map.keySet()) {
            lStringBuilder.append(s).append("=").append(map.get(s)).append("&");
        }
        // This drops the final '&': {a=1, b=2} gives "a=1&b=2&" and then "a=1&b=2". An empty map
        // makes substring(0, -1) throw.
        return lStringBuilder.toString().substring(0, lStringBuilder.length() - 1);
    }

}
