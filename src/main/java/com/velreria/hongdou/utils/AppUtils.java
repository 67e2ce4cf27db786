/*
 * Groups app-wide helpers: version data for the app's own package, fetching the latest version
 * from a server, downloading and installing an update, and several one-shot system calls. The
 * update path runs checkVersion, then downloadApk, which stores the download id in
 * SharedPreferences and registers a one-time completion receiver; on success the receiver records
 * the new version code and calls install, which reads the stored id back. installAPKAction reuses
 * that stored id, so it works only after a download has been enqueued. The other helpers are
 * independent and report failure through toasts, return values or empty results instead of
 * exceptions.
 */
package com.velreria.hongdou.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.velreria.hongdou.MainApplication;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.entity.VersionEntity;
import com.velreria.hongdou.publish.VersionResult;
import com.velreria.hongdou.utils.okhttp.EntityCallback;
import com.velreria.hongdou.utils.okhttp.JsonGenericsSerializator;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.Call;

/**
 * 应用信息、版本更新与几个系统调用
 */
public class AppUtils {
    /** 新版本安装包的下载任务 id（SharedPreferences） */
    private static final String APK_DOWNLOAD_ID = "apk_download_id";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * 向服务器取最新版本，交给 result；是否比本机新由调用方比较 versionCode。
     * 请求失败或没有版本数据时给 null。
     */
    public static void checkVersion(String url, final VersionResult result) {
        // The callback parses the body into VersionEntity with JsonGenericsSerializator; result
        // gets exactly one call, from either onError or onResponse.
        OkHttpUtils.get().url(url).build().execute(new EntityCallback<VersionEntity>(new JsonGenericsSerializator()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.e(e);
                result.newVersion(null);
            }

            @Override
            public void onResponse(VersionEntity response, int id) {
                // A response without data is treated like a failed request.
                if (response != null && response.getData() != null) {
                    result.newVersion(response);
                } else {
                    result.newVersion(null);
                }
            }
        });
    }

    public static PackageInfo getAppInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Querying the app's own package; a failure is rethrown unchecked so the version
            // getters need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode(Context context) {
        return getAppInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getAppInfo(context).versionName;
    }

    /** 设备号；没有电话权限或系统不给时为 "" */
    public static String getIMEI() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) MainApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may return null, and without the phone permission it throws
            // SecurityException; both cases end up as "".
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            LogUtils.e(e);
        }
        return imei == null ? "" : imei;
    }

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /** 打开与该 QQ 号的会话 */
    public static void startQQ(Context context, String qq) {
        // Builds a view intent on an app-specific URI scheme with the given number as the target;
        // ActivityNotFoundException means no installed app handles the scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast("请先安装QQ");
        }
    }

    public static void startAppByPackageName(Context context, String packageName) {
        // Returns null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtils.showToast("未安装该应用");
            return;
        }
        context.startActivity(intent);
    }

    /**
     * 用系统下载器下载新版本到应用的下载目录；下载完成后记下版本号（NEST_VERSION_CODE）并开始安装
     */
    public static void downloadApk(final Activity activity, String url, String fileName, final VersionEntity.DataBean dataBean) {
        // The application context outlives the activity, so the receiver registered below and the
        // later install keep working after the activity closes.
        final Context appContext = activity.getApplicationContext();
        DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Saves into the app's external files Downloads folder, which needs no storage permission.
        request.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(fileName);
        request.setMimeType(APK_MIME);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // enqueue returns at once with the id; the download itself runs in the system download
        // service.
        final long downloadId = dm.enqueue(request);
        // Persisted because install reads the id from preferences, not from this variable.
        SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putLong(APK_DOWNLOAD_ID, downloadId);
        ToastUtils.showToast("开始下载");

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE is sent for every finished download, so other ids are
                // ignored; -1 covers a missing extra.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // The receiver removes itself after its own download finishes, whether or not it
                // succeeded, so it handles only one event.
                appContext.unregisterReceiver(this);
                // The completion broadcast also arrives for failed or cancelled downloads, so the
                // status is checked before installing.
                if (isDownloadSuccessful(appContext, downloadId)) {
                    SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putInt(StaticKey.SharedPreferencesPKey.NEST_VERSION_CODE, dataBean.getVersionCode());
                    install(appContext);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 a receiver registered at runtime takes an explicit export flag; the
        // completion broadcast is sent by the system download service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    /** 安装已下载的新版本 */
    public static void installAPKAction(Activity activity) {
        // Reads the id stored by downloadApk, so it installs the most recently enqueued download.
        install(activity);
    }

    private static boolean isDownloadSuccessful(Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return false;
        }
        // moveToFirst is false when no row matches the id, for example after the download was
        // removed.
        boolean ok = cursor.moveToFirst()
                && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        cursor.close();
        return ok;
    }

    private static void install(Context context) {
        long downloadId = SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getLong(APK_DOWNLOAD_ID);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = dm.getUriForDownloadedFile(downloadId);
        if (uri == null) {
            // 安装包已不在，下次重新下载
            SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putInt(StaticKey.SharedPreferencesPKey.NEST_VERSION_CODE, 0);
            ToastUtils.showToast("安装包不存在，请重新下载");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // The read grant lets the installer open the download's content URI; NEW_TASK is needed
        // because context may be the application context rather than an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 小米（MIUI）状态栏深色字体；不是 MIUI 时返回 false */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        Window window = activity.getWindow();
        try {
            // Resolves a vendor-only class and field by reflection; on other systems Class.forName
            // throws and the method returns false.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask: passing the flag sets the bit, passing 0
            // with the same mask clears it.
            setExtraFlags.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 魅族（Flyme）状态栏深色图标；不是 Flyme 时返回 false */
    public static boolean setMeiZuStatusBarDarkIcon(Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Both fields exist only on one vendor's builds; elsewhere NoSuchFieldException makes
            // the method return false.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Sets or clears only that bit, leaving the other bits in the field as they were.
            meizuFlags.setInt(lp, dark ? (value | bit) : (value & ~bit));
            // setAttributes must be called for the changed layout params to reach the window.
            activity.getWindow().setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** context 所属的 Activity；找不到时为 null */
    public static Activity getActivityForContext(Context context) {
        // Unwraps nested ContextWrappers, such as a theme wrapper around an activity; the
        // application context ends at a base context that is not a wrapper, giving null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
