/*
 * Shows a loading screen that holds the user until both the storage and phone-state permissions
 * are granted. It then opens the reader for a shared text file, or, after a one-second delay, the
 * main or sex-choice screen. Every resume checks the permissions again: the first failed check
 * asks the system, and later failed checks show PermissionDialog instead. The generated proxy
 * turns the system's answer into requestSdcardSuccess or requestSdcardFailed, which lead back into
 * navigation or the check. mIntent holds the shared navigation target, and the reader path comes
 * back through onActivityResult before this screen finishes.
 */
package com.velreria.hongdou.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velreria.hongdou.Constant;
import com.velreria.hongdou.MainApplication;
import com.velreria.hongdou.R;
import com.velreria.hongdou.StaticKey;
import com.velreria.hongdou.read.bean.Recommend;
import com.velreria.hongdou.read.utils.ToastUtils;
import com.velreria.hongdou.utils.ACache;
import com.velreria.hongdou.utils.SharedPreferencesUtil;
import com.velreria.hongdou.views.PermissionDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;

/**
 * 欢迎/载入界面
 */
public class SplashActivity extends Activity {

    /**
     * Shared by all three navigation paths. The delayed runnables read this field when they fire,
     * so a later assignment within the delay changes where they go. Once set, this screen is on its
     * way to the next one, and skipToNextActivity does not post a second start.
     */
    Intent mIntent;
    private PermissionDialog mPermissionDialog;

    /**
     * Must match the 998 case in SplashActivity$$PermissionProxy; the annotations below reuse this
     * constant.
     */
    private static final int REQUEST_CODE_SDCARD = 998;
    /**
     * checkLocalPermission reads these by position, index 0 then index 1, and requires both.
     */
    private static final String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        // Only analytics setup happens here; navigation starts from onResume.
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the system permission prompt, so the
        // check and navigation can run more than once.
        checkLocalPermission();
    }

    /**
     * Picks MainActivity when CHOICED_SEX is stored as true, otherwise SexChoiceActivity (also
     * when the key is missing). It starts the chosen screen after 1000 ms and finishes this one.
     */
    private void delaySkipToMain() {
        boolean isChoicedSex = SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX,false);
        if (isChoicedSex) {
            mIntent = new Intent(SplashActivity.this, MainActivity.class);
        } else {
            mIntent = new Intent(SplashActivity.this, SexChoiceActivity.class);
        }
        new Handler().postDelayed(new Runnable(){
            public void run() {
                startActivity(mIntent);
                finish();
            }
        }, 1 *1000);
    }

    public String getRealPathFromURI(Uri contentUri) {
        if (contentUri == null){
            return null;
        }
        String res = null;
        String scheme = contentUri.getScheme();
        if (scheme == null)
            res = contentUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            res = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex gives -1 when the provider has no such column, which leaves
                    // res null.
                    if (columnIndex > -1) {
                        res = cursor.getString(columnIndex);
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
        return res;
    }

    /**
     * The super call is skipped, so the Activity's default key handling does not run for key
     * presses on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Reached when ReadActivity, started with request code 1001, returns. Any request or result
     * code leads to the same choice as delaySkipToMain, but the next screen starts at once instead
     * of after a delay.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isChoicedSex = SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getBoolean(StaticKey.SharedPreferencesPKey.CHOICED_SEX,false);
        if (isChoicedSex) {
            mIntent = new Intent(SplashActivity.this, MainActivity.class);
        } else {
            mIntent = new Intent(SplashActivity.this, SexChoiceActivity.class);
        }
        startActivity(mIntent);
        finish();
    }

    /**
     * 检查本地权限
     */
    private void checkLocalPermission() {
        // Both permissions must be granted; if either one is missing, the else branch runs.
        if ((ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED)
                && ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED){
            if (mPermissionDialog != null) {
                mPermissionDialog.dismiss();
            }
            skipToNextActivity();
        } else {
            // FRIST_GET_PERMISSION defaults to true, so only the first failed check asks the
            // system. The flag is then stored as false, and every later failed check shows
            // PermissionDialog instead.
            if (SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).getBoolean(StaticKey.SharedPreferencesPKey.FRIST_GET_PERMISSION,true)){
                MPermissions.requestPermissions(this, REQUEST_CODE_SDCARD, permissions);
                SharedPreferencesUtil.getInstance(Context.MODE_PRIVATE).putBoolean(StaticKey.SharedPreferencesPKey.FRIST_GET_PERMISSION,false);
            }else {
                // The dialog is created once and reused on later resumes; a successful check
                // dismisses it.
                if (mPermissionDialog == null) {
                    mPermissionDialog = new PermissionDialog(this);
                }
                mPermissionDialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MPermissions dispatches the result through the generated proxy to the two annotated
        // methods below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionDenied(REQUEST_CODE_SDCARD)
    public void requestSdcardFailed() {
        Toast.makeText(this, R.string.get_permission_error, Toast.LENGTH_SHORT).show();
        // By this point FRIST_GET_PERMISSION is already false, so this check shows
        // PermissionDialog instead of asking the system again.
        checkLocalPermission();
    }


    @PermissionGrant(REQUEST_CODE_SDCARD)
    public void requestSdcardSuccess() {
        Toast.makeText(this, R.string.get_permission_success, Toast.LENGTH_SHORT).show();
        // This path sets up the caches after a fresh grant. When the permissions were already
        // granted, checkLocalPermission calls skipToNextActivity directly and does not pass
        // through here. TopActivity reads Constant.sACache.
        Constant.sACache = ACache.get(MainApplication.getInstance());
        Constant.sLocalACache = ACache.get(MainApplication.getInstance(),"local_data");
        skipToNextActivity();
    }

    public void skipToNextActivity() {
        // A grant, then the resume after the system prompt, both come here.
        if (mIntent != null) {
            return;
        }
        Intent intent = getIntent();
        // For data opened from another app, only text/plain whose URI resolves to an existing file
        // goes to the reader; every other case falls back to delaySkipToMain.
        if (intent.getData() != null){
            if ("text/plain".equals(intent.getType())) {
                String path = getRealPathFromURI(intent.getData());
                if (!TextUtils.isEmpty(path)){
                    File file = new File(path);
                    if (file.exists()) {
                        mIntent = new Intent(SplashActivity.this, ReadActivity.class);
                        Recommend.RecommendBooks mOpenBook = new Recommend.RecommendBooks();
                        // replace removes every ".txt" in the name; for example, notes.txt gives
                        // the id notes, while the title stays notes.txt.
                        mOpenBook.id = file.getName().replace(".txt","");
                        mOpenBook.title = file.getName();
                        mOpenBook.isFromSD = true;
                        mOpenBook.path = file.getPath();
                        // The book object is sent along with its path and its from-SD flag as
                        // separate extras.
                        mIntent.putExtra("recommendBooksBean", mOpenBook);
                        mIntent.putExtra("path", mOpenBook.path);
                        mIntent.putExtra("isFromSD", mOpenBook.isFromSD);
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                // The three-argument startActivityForResult needs Jelly Bean or
                                // later. The result comes back to onActivityResult, which moves on
                                // and finishes this screen.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    startActivityForResult(mIntent,1001,null);
                                }
                            }
                        }, 1 *1000);
                    }else{
                        delaySkipToMain();
                    }
                }else {
                    // An empty path means getRealPathFromURI could not resolve the URI; after the
                    // toast the user is sent on as usual.
                    ToastUtils.showToast("文件打开失败");
                    delaySkipToMain();
                }
            } else {
                delaySkipToMain();
            }
        }else {
            delaySkipToMain();
        }
    }
}
