/*
 * Posts a notification carrying an unread-message count, but only on devices whose brand from
 * SystemUtils.getDeviceBrand matches one name case-insensitively; on other devices the call does
 * nothing.
 */
package com.velreria.hongdou.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.velreria.hongdou.MainApplication;
import com.velreria.hongdou.R;

public class BadgerUtils {
    /**
     * Counts up once per call, and the previous id is cancelled before the increment, so only the
     * newest notification stays. The first call cancels 0 and posts 1, the next cancels 1 and
     * posts 2.
     */
    private static int notificationId = 0;
    public static void showBadger(int num){
        if (SystemUtils.getDeviceBrand().equalsIgnoreCase("xiaomi")){
            //小米
            NotificationManager mNotificationManager = (NotificationManager) MainApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationId);
            notificationId++;
            Notification.Builder builder = new Notification.Builder(MainApplication.getInstance())
                    .setContentTitle(MainApplication.getInstance().getString(R.string.app_name))
                    .setContentText("您有"+num+"条新消息未查看")
                    .setSmallIcon(R.mipmap.ic_launcher);
            Notification notification = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            }
            mNotificationManager.notify(notificationId, notification);
        }
    }
}
