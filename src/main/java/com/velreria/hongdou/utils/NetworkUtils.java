/*
 * Checks the active network through ConnectivityManager and recognises the server's login-expired
 * result code. Each check fetches the active NetworkInfo afresh and treats a missing service or no
 * active network as not connected.
 */
package com.velreria.hongdou.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态与服务器的登录失效码
 */
public class NetworkUtils {
    /** 服务器不认识这个 token（登录已失效）时的 result_code */
    public static final int CODE_EXIT_LOGIN = 2;

    /** 登录失效，需要重新登录 */
    public static boolean isExitLogin(int code) {
        // Only the exact value 2 matches; every other code, including 0, returns false.
        return code == CODE_EXIT_LOGIN;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager yields null, which every check below turns into false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean is4G(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // This needs both the mobile type and the LTE subtype, so older mobile generations and
        // Wi-Fi both return false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE
                && info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
