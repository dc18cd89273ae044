/*
 * Checks INTERNET and ACCESS_NETWORK_STATE for the current process and logs a warning for each one
 * not granted. It never requests them, so it changes nothing the app can do.
 */
package com.drateno.advert.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;

import com.drateno.sdk.kit.LogUtils;

/**
 * Tells the developer which permissions the ads need that the app lacks.
 */
public class AdPermissionHelper {
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    public static void prepare(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.warn("[AdPermissionHelper] The ads need the permission " + permission + ", which the app lacks.");
            }
        }
    }
}
