// Stand-in for the Umeng share SDK (com.umeng.socialize): the sign-in side of a service that is not
// rebuilt. getPlatformInfo hands back a stand-in identity for the platform (a uid derived from the
// platform name, a name, the app icon as iconurl) through onStart then onComplete on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /** Shares and sign-ins answer at once here, so no result from another app is awaited. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<>();
        // The uid depends only on the platform name, so every sign-in on one platform gives the
        // same identity. onError and onCancel are never called. The Umeng SDK instead returns the
        // profile of the account signed in on that platform.
        data.put("uid", UUID.nameUUIDFromBytes(platform.name().getBytes()).toString().replace("-", ""));
        data.put("name", platform.getLabel() + "用户");
        data.put("iconurl", "android.resource://" + activity.getPackageName() + "/" + activity.getApplicationInfo().icon);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
            }
        });
    }
}
