/*
 * Helps an Activity with runtime permissions. checkPermissions reports whether every listed
 * permission is already granted. onRequestPermissionsResult takes the arrays from the Activity's
 * result callback and, when any result is a refusal, shows a dialog whose positive button opens
 * the app's page in system settings.
 */
package com.pelmetro.creislib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限的检查与申请结果处理
 */
public class PermissionUtils {

    /**
     * 是否已获得全部权限
     */
    public static boolean checkPermissions(Activity activity, String[] permissions) {
        // An empty array returns true, because no permission fails the check.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限申请结果：有权限被拒绝时提示用户，并可前往应用设置页开启
     */
    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults decides whether to prompt. An empty array, which the system delivers
        // when a request is interrupted, counts as nothing denied, so no dialog is shown.
        boolean denied = false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                break;
            }
        }
        // A finishing Activity gets no dialog, because a dialog cannot be shown on a window that
        // is going away.
        if (!denied || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("缺少必要的权限，相关功能无法使用，请在“设置-应用-权限”中开启")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI built from this app's package name picks its details
                        // screen, where the user can grant the permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
