package com.amazon.tv.notificationcenter.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Utility methods pertaining to {@link PackageManager}
 */
public final class PackageManagerUtils {

    /**
     * Returns whether or not the app is a system app by checking if it is perloaded from {@link ApplicationInfo}
     */
    public static boolean isSystemApp(final ApplicationInfo app) {
        // Either flag counts, so a preloaded system app that was later updated still reports true.
        return ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ||
                ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * Returns whether or not the app is a system app by checking if it is perloaded from {@link PackageManager} and the app's package name
     */
    public static boolean isSystemApp(final PackageManager pm, final String pkg) {
        try {
            return isSystemApp(pm.getApplicationInfo(pkg,
                    PackageManager.GET_META_DATA));
        } catch (final PackageManager.NameNotFoundException e) {
            // A package that is not installed is reported as a non-system app instead of throwing.
            return false;
        }
    }
}
