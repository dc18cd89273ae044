/*
 * Reads the host app's version name and package name from its Context.
 */
package com.drateno.sdk.kit;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    public static String getClientVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives "" if the package lookup fails; versionName itself can still be null when the
            // manifest sets none.
            return "";
        }
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }
}
