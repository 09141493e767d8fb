/*
 * Decides whether the running app may use the library. A package on the allowlist passes at once;
 * otherwise the bundled license asset must verify and the stored license status must be active.
 * Any exception during those checks counts as unlicensed.
 */
package com.fenvevik.devicesync.license;

import android.content.Context;
import android.content.res.AssetManager;

import com.fenvevik.devicesync.license.model.LicenseStatus;
import com.fenvevik.devicesync.licensing.LicenseManager;
import com.fenvevik.devicesync.util.AnalyticsPrefs;
import com.fenvevik.devicesync.util.BuildInfo;

import java.util.Arrays;
import java.util.List;

public final class LicenseChecker {

    /**
     * Matching is by exact package name.
     */
    static List<String> allowedPackages = Arrays.asList(
            "com.fenvevik.reveal.dev",
            "com.fenvevik.reveal.demo",
            "com.fenvevik.reveal.stage",
            "com.fenvevik.reveal.adhoctest",
            "com.fenvevik.reveal",
            "com.fenvevik.norfolk",
            "com.fenvevik.norfolk.development",
            "com.fenvevik.norfolk.demo",
            "com.fenvevik.norfolk.stage",
            "com.fenvevik.norfolk.adhoctest"
    );


    /**
     * Checks if the installed apk is authorized: either its package is allowed or a valid and
     * active license is found.
     *
     * @param context Application context
     * @return true if valid license is found, false otherwise.
     */
    public static boolean isLicensed(Context context) {
        // An allowed package returns before any license asset is read.
        if (allowedPackages.contains(context.getPackageName())) {
            return true;
        }

        if (BuildInfo.isDebugBuild()) {
            // Debug builds also trigger the license manager's check; its outcome does not affect
            // the value returned here.
            LicenseManager.getInstance(context).checkLicense();
        }

        try {
            AssetManager assetManager = context.getAssets();
            // Both checks must pass, and an exception from either, including an unknown stored
            // status, falls through to false.
            if (LicenseValidator.verifyLicenseAsset(context, assetManager) &&
                    isLicenseActive(context)) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private static boolean isLicenseActive(final Context context) {
        String status = AnalyticsPrefs.loadString(context, "KEY_LICENSE_STATUS");
        if (status != null) {
            // valueOf throws for any text that is not a LicenseStatus name, which isLicensed turns
            // into false.
            return LicenseStatus.valueOf(status).equals(LicenseStatus.ACTIVE);
        }
        // With no stored status the license counts as active, so a verified asset alone is enough.
        return true;
    }
}
