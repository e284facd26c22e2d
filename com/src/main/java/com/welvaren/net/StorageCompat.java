/*
 * Tells whether the app runs under Android scoped storage by combining the device SDK level, the
 * app's targetSdkVersion and the legacy external storage flag.
 */
package com.welvaren.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

public class StorageCompat {

    // Android Q及以上并且targetSdkVersion >= 29时，
    // 未通过requestLegacyExternalStorage申请原始存储模式即为作用域存储模式
    public static boolean isScopedStorageEnabled(Context context) {

        // Both the device and the target must be at Q (API 29) or above. For example, a target of
        // 28 on an API 30 device returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                getTargetSdkVersion(context) >= Build.VERSION_CODES.Q) {
            return !Environment.isExternalStorageLegacy();
        }
        return false;
    }

    public static int getTargetSdkVersion(Context context) {
        // The value stays -1 if the package lookup fails, which makes the Q comparison above
        // false.
        int target = -1;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (info != null) {
                target = info.applicationInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return target;
    }
}
