// Stand-in for the MPermission library (com.zhy.m.permission): asks the platform for runtime permissions
// and routes the answer to the activity's generated <Activity>$$PermissionProxy (grant or denied).
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class MPermissions {

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        PermissionProxy<Activity> proxy = findProxy(activity);
        if (proxy.needShowRationale(requestCode)) {
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    proxy.rationale(activity, requestCode);
                    return;
                }
            }
        }
        // Always asks the platform, even when every permission is already held; the library skips
        // the request in that case, and below Marshmallow, and calls the grant method at once.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Granted only when there are results and every one is PERMISSION_GRANTED; an empty result
     * (the request was interrupted) counts as denied.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        PermissionProxy<Activity> proxy = findProxy(activity);
        if (granted) {
            proxy.grant(activity, requestCode);
        } else {
            proxy.denied(activity, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Activity> findProxy(Activity activity) {
        String name = activity.getClass().getName() + "$$PermissionProxy";
        try {
            return (PermissionProxy<Activity>) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + name, e);
        }
    }
}
