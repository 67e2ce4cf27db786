/*
 * Calls the book service's HTTP endpoints with the logged-in user's token taken from Constant, and
 * switches which launcher component shows the app icon. Each request is built with OkHttpUtils,
 * and EntityCallback with JsonGenericsSerializator turns the JSON reply into an entity passed to
 * onResponse. The error callbacks are empty, so a failed request changes no local state.
 * getNewInfo is the one call that writes results back: it updates the shared user object, the
 * local cache and the VIP preference, then posts MessageEvents to listeners.
 */
package com.velreria.hongdou.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.velreria.hongdou.Api;
import com.velreria.hongdou.Constant;
import com.velreria.hongdou.MainApplication;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.base.BaseActivity;
import com.velreria.hongdou.entity.BaseEntity;
import com.velreria.hongdou.entity.UserInfoEntity;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.read.manager.CacheManager;
import com.velreria.hongdou.read.manager.CollectionsManager;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class PublicApiUtils {

    /**
     * 刷新用户信息
     */
    public static void getNewInfo(final Context pContext) {
        // The token is appended straight after the endpoint constant, so Constant.getUserInfo()
        // must return a loaded user here or getToken() fails.
        LogUtils.e(Api.APP_GET_INFO_BY_TOKEN + Constant.getUserInfo().getToken());
        OkHttpUtils.get().url(Api.APP_GET_INFO_BY_TOKEN + Constant.getUserInfo().getToken())
                .tag(pContext)
                .build().execute(new EntityCallback<UserInfoEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(UserInfoEntity response, int id) {
                // When the result code marks a logged-out session, pContext is cast to
                // BaseActivity, so callers must pass a BaseActivity for the dialog to show.
                if (NetworkUtils.isExitLogin(response.getResult_code())) {
                    ((BaseActivity) pContext).showReLoginDialog(9001);
                } else {
                    // Only result code 1 with non-null data updates state; any other code is
                    // ignored.
                    if (response.getResult_code() == 1 && response.getData() != null) {
                        // Only bi, vouchers, vip and viptime are copied into the shared user
                        // object; the token and other fields keep their values.
                        Constant.getUserInfo().setBi(response.getData().getBi());
                        Constant.getUserInfo().setVouchers(response.getData().getVouchers());
                        Constant.getUserInfo().setVip(response.getData().getVip());
                        Constant.getUserInfo().setViptime(response.getData().getViptime());
                        Constant.sLocalACache.put(StaticKey.ACacheKey.USER_INFO, Constant.getUserInfo());
                        // local_is_vip and net_is_vip are only logged; the check below reads the
                        // preference again.
                        boolean local_is_vip = SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.IS_VIP, false);
                        boolean net_is_vip = response.getData().getVip() == 1;
                        LogUtils.e(local_is_vip);
                        LogUtils.e(net_is_vip);
                        LogUtils.e(local_is_vip == net_is_vip);
                        // The stored flag is read before the put below overwrites it, otherwise no
                        // change could be seen. Example: stored false and vip 1 give true !=
                        // false, so the cache is cleared; the next refresh with vip 1 finds true
                        // == true and keeps the cache.
                        if (SharedPreferencesUtil.getInstance(0).getBoolean(StaticKey.SharedPreferencesPKey.IS_VIP, false) != (response.getData().getVip() == 1)) {
                            // VIP状态变化时清除缓存
                            CacheManager.getInstance().clearCache(false, false);
                        }
                        SharedPreferencesUtil.getInstance(0).putBoolean(StaticKey.SharedPreferencesPKey.IS_VIP, response.getData().getVip() == 1);
                        // The four codes 1, 3, 4 and 8 are posted in this order, only after the
                        // user object, cache and preference are saved.
                        EventBus.getDefault().post(new MessageEvent(1));
                        EventBus.getDefault().post(new MessageEvent(3));
                        EventBus.getDefault().post(new MessageEvent(4));
                        EventBus.getDefault().post(new MessageEvent(8));
                    }
                }
            }
        });

    }

    /**
     * 添加书架
     */
    public static void addBookCase(final Context pContext, String bid) {
        // Token and bid are added as GET query parameters, each appended to the endpoint constant
        // with '&'.
        LogUtils.e(Api.APP_ADD_BOOKCASE + "&token=" + Constant.getUserInfo().getToken() + "&bid=" + bid);
        OkHttpUtils.get().url(Api.APP_ADD_BOOKCASE + "&token=" + Constant.getUserInfo().getToken() + "&bid="+bid)
                .build().execute(
                new EntityCallback<BaseEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(BaseEntity response, int id) {
                        // Success is only logged; nothing local changes.
                        if (response != null && response.getResult_code() == 1) {
                            LogUtils.e("上传书架成功");
                        }
                    }
                });
    }

    /**
     * 同步书架
     */
    public static void addBookCaseList(final Context pContext, String ids) {
        LogUtils.e(Api.APP_ADD_BOOKCASE_LIST + "&token=" + Constant.getUserInfo().getToken() + " ids=" + ids);
        // The token travels in the URL, while the ids string is passed unchanged as the POST form
        // field "aid".
        OkHttpUtils.post().url(Api.APP_ADD_BOOKCASE_LIST + "&token=" + Constant.getUserInfo().getToken()).addParams("aid", ids)
                .build().execute(
                new EntityCallback<BaseEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(BaseEntity response, int id) {
                        if (response != null && response.getResult_code() == 1) {
                            LogUtils.e("同步书架成功");
                        }
                    }
                });
    }

    /**
     * 删除书架
     */
    public static void deleteBookCase(final Context pContext, String ids) {
        LogUtils.e(Api.APP_DELETE_BOOKCASE + "&token=" + Constant.getUserInfo().getToken());
        // Same request shape as addBookCaseList but tagged with pContext; a toast appears only on
        // result code 1.
        OkHttpUtils.post().url(Api.APP_DELETE_BOOKCASE + "&token=" + Constant.getUserInfo().getToken())
                .addParams("aid", ids).tag(pContext).build()
                .execute(new EntityCallback<BaseEntity>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(BaseEntity response, int id) {
                        if (response != null && response.getResult_code() == 1) {
                            ToastUtils.showToast("删除成功");
                        }
                    }
                });
    }


    private static void getBookCaseList(final Context pContext) {
        // Local collections are appended to the shared bookcase list on every call, before any
        // request, so the list is filled even when logged out.
        Constant.getBookCaseEntityList().addAll(CollectionsManager.getInstance().getCollectionList());
        // The server comparison runs only for a logged-in user.
        if (Constant.isLogin()) {
            OkHttpUtils.get().url(Api.APP_GET_BOOKCASE + Constant.getUserInfo().getToken())
                    .tag(pContext).build()
                    .execute(new EntityCallback<Recommend>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(Recommend response, int id) {
                            if (response != null) {
                                // Every server book is compared with every local entry. A local
                                // entry is flagged when its numeric aid is below the server book's
                                // aid: local "120" against server "125" sets haveNewChapter.
                                // Entries with an empty aid are skipped, and a non-numeric aid
                                // makes Integer.valueOf throw NumberFormatException.
                                for (Recommend.RecommendBooks books1 : response.data) {
                                    for (Recommend.RecommendBooks books2 : Constant.getBookCaseEntityList()) {
                                        if (!TextUtils.isEmpty(books2.aid) &&
                                                Integer.valueOf(books2.aid) < Integer.valueOf(books1.aid)) {
                                            books2.haveNewChapter = true;
                                        }
                                    }
                                }

                            }
                        }
                    });
        }
    }

    /**
     * 更换app logo的方法
     *
     * @param change :是否要更换logo
     */
    public static void changeIcon(Activity pActivity, boolean change) {
        // The component held in mDefaultIcon is the calling activity itself, so this must be
        // called from the activity whose component should be swapped. mChangeIcon is the other
        // component, named by the string.
        PackageManager packageManager = MainApplication.getContext().getPackageManager();
        ComponentName mDefaultIcon = pActivity.getComponentName();
        ComponentName mChangeIcon = new ComponentName(MainApplication.getContext(), "com.velreria.hongdou.icon_default");

        // When change is true, the other component is enabled before the caller's is disabled;
        // false reverses the two. Enabling first keeps one component enabled at each step, and
        // DONT_KILL_APP keeps the app's own process running.
        if (change) {
            packageManager.setComponentEnabledSetting(mChangeIcon, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(mDefaultIcon, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } else {
            packageManager.setComponentEnabledSetting(mDefaultIcon, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            packageManager.setComponentEnabledSetting(mChangeIcon, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }

        // After the switch, background processes are killed for every package that answers a HOME
        // intent. killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
        ActivityManager am = (ActivityManager) MainApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(i, 0);
        for (ResolveInfo res : resolves) {
            // Resolve entries without activityInfo are skipped.
            if (res.activityInfo != null) {
                am.killBackgroundProcesses(res.activityInfo.packageName);
            }
        }
    }

}
