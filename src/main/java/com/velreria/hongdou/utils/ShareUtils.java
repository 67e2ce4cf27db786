/*
 * Shares a UMWeb page through the Umeng share SDK, either by opening a picker panel limited to
 * WeChat, WeChat Moments, QQ and QZone, or by sharing straight to one chosen platform. Both paths
 * report back through the one static listener, which shows a toast on success, on failure or on
 * cancel.
 */
package com.velreria.hongdou.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareUtils {

    public static void ShareWeb(UMWeb pUMWeb, Activity pActivity){
        ShareWeb(pUMWeb,pActivity,null);
    }

    /**
     * A null channel opens the picker panel; any other value skips the panel and shares directly
     * to that platform.
     */
    public static void ShareWeb(UMWeb pUMWeb, Activity pActivity, SHARE_MEDIA shareChannel){
        if(shareChannel==null)
            new ShareAction(pActivity).withMedia(pUMWeb)
                    .setCallback(shareListener)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                              )
                    .open();
        else  new ShareAction(pActivity).setPlatform(shareChannel).withMedia(pUMWeb).setCallback(shareListener).share();

    }

    /**
     * Shared by every share call. onStart does nothing, and the toasts go through the ToastUtils
     * in the read.utils package, not the one in this package.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            com.velreria.hongdou.read.utils.ToastUtils.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            com.velreria.hongdou.read.utils.ToastUtils.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            com.velreria.hongdou.read.utils.ToastUtils.showToast("取消分享");
        }
    };

}
