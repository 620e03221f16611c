/*
 * Reports whether any permission in a list is still denied for this app.
 */
package com.valtavo.msdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 权限检测
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so a checker built from an Activity does not hold on to
        // that Activity.
        mContext = context.getApplicationContext();
    }

    // 判断权限集合中是否缺少权限
    public boolean lacksPermissions(List<String> permissions) {
        // Returns at the first denied permission; an empty list yields false.
        for (String permission : permissions) {
            if (mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
