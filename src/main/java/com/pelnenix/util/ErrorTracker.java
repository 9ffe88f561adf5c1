package com.pelnenix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Build details for error reports.
 */
public class ErrorTracker {

    /**
     * @return the build sha that the release build stamps into the manifest's meta-data
     * "build_sha", or null when it is absent
     */
    public static String loadBuildVersionFromBundle(Context context) {
        try {
            // Without GET_META_DATA the info carries no meta-data, and every call would give null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A value stored as something other than a string, such as a number, also gives null
            // here.
            return info.metaData == null ? null : info.metaData.getString("build_sha");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
