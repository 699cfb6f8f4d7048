/*
 * Checks runtime permissions and opens this app's system settings page through one lazily created
 * instance. Each getInstance call replaces the static context, so checkPermission and
 * startAppSettings use whichever context was passed last.
 */
package com.pelmetro.chinaindex.questionnaire.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * 权限帮助类
 */
public class PermissionHelper {
    private static PermissionHelper sInstance;

    private static Context mContext;

    public static PermissionHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PermissionHelper();
        }
        // Overwritten even when the instance already exists, and held by the static field until
        // the next call.
        mContext = context;
        return sInstance;
    }

    /**
     * 检测权限
     * @param permission
     */
    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 不能授予的权限（拒绝权限）
     * @param permissions
     */
    public String[] filterPermissions(String[] permissions) {
        return new String[0];
    }

    public static final String PACKAGE = "package:";
    /**
     * 启动本APP的设置界面
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's details page.
        intent.setData(Uri.parse(PACKAGE + mContext.getPackageName()));
        mContext.startActivity(intent);
    }

}
