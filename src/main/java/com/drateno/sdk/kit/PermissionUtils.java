package com.drateno.sdk.kit;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * The activity's onRequestPermissionsResult receives the answer under this code.
     */
    private static final int REQUEST_CODE = 1001;

    /**
     * Asks for the permissions that the app declares and has not been granted yet.
     */
    public static void requestPermissions(Activity activity) {
        // Before API 23 the declared permissions are granted at install, and there is no asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            // GET_PERMISSIONS is needed to fill requestedPermissions, which is null when the
            // manifest declares none.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            List<String> missing = new ArrayList<>();
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // Normal permissions are granted at install and never land here. Only
                    // ungranted runtime permissions do.
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
            // With nothing missing, no dialog is shown.
            if (!missing.isEmpty()) {
                // Returns at once; the grant or denial arrives later on the activity.
                activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up, so this is only logged.
            LogUtils.error("[PermissionUtils] " + e.getMessage());
        }
    }
}
