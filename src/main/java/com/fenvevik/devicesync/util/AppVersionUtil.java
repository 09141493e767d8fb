/*
 * Reads the app's version name from the package manager and keeps the last seen one in
 * AnalyticsPrefs, so a version change is noticed on the next check and its time recorded.
 */
package com.fenvevik.devicesync.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    public static String getAppVersionName(Context context) {
        String versionName = null;

        PackageInfo packageInfo;
        try {
            // If the lookup fails the stack trace is printed and null is returned.
            packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static void checkAppVersion(Context context) {
        String savedAppVersionName = AnalyticsPrefs.loadString( context, "KEY_APP_VERSION");
        // First run: only the version is stored and no update time is written, since there is no
        // earlier version to compare.
        if (savedAppVersionName == null) {
            AnalyticsPrefs.saveString( context, "KEY_APP_VERSION",
                    getAppVersionName(context) );
        } else if (!savedAppVersionName.equals(getAppVersionName(context))) {
            AnalyticsPrefs.saveString( context, "KEY_APP_VERSION",
                    getAppVersionName(context) );
            AnalyticsPrefs.saveLong( context, "KEY_LAST_APP_UPDATED",
                    org.threeten.bp.Instant.now().toEpochMilli());
        }
    }
}
