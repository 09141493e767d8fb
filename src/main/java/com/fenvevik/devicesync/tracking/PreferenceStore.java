/*
 * Base class for both tracking singletons, holding a Context and the checks they share: whether a
 * label may be sent under the stored tracking flag, whether 24 hours have passed since a stored
 * time, whether a network is connected, and which headers the server upload uses. Both label
 * checks return false for every label while IS_ANALYTICS_FLAG_ENABLED is false, and treat a
 * missing flag string as LOW_BANDWIDTH.
 */
package com.fenvevik.devicesync.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvevik.devicesync.analytics.enums.AnalyticsEventLabel;
import com.fenvevik.devicesync.analytics.enums.AnalyticsTrackingFlag;
import com.fenvevik.devicesync.analytics.enums.GAEventLabel;
import com.fenvevik.devicesync.util.AnalyticsPrefs;
import com.fenvevik.devicesync.util.EncryptionUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

public class PreferenceStore {
    private Context context;

    protected PreferenceStore(Context context) {
        this.context = context;
    }

    /**
     * Encrypts the package name. If any of the listed crypto exceptions occurs, it returns an
     * empty string instead of null, and a successful result is trimmed.
     */
    private String getEncryptedBundleId() {
        String bundleId = null;
        try {
            bundleId = EncryptionUtil.encrypt(context.getApplicationContext().getApplicationInfo().packageName);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return bundleId != null ? bundleId.trim() : "";
    }

    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("platform", "ANDROID");
        headers.put("bundleId", getEncryptedBundleId());
        return headers;
    }

    /**
     * METER_TYPE, ERROR and SERVER_SYNC_TIME are always allowed. Connection and target-range
     * labels need HIGH_BANDWIDTH, HIGH_BANDWIDTH_BLOOD_GLUCOSE or DEBUG; BLUETOOTH_MANAGER_STATE
     * and FIRMWARE_VERSION need DEBUG. For example, under LOW_BANDWIDTH_BLOOD_GLUCOSE,
     * BG_RECORD_INFO passes but TARGET_RANGE_LOW does not.
     */
    boolean isAnalyticsEnabled(AnalyticsEventLabel label) {
        String flag = AnalyticsPrefs.loadString(context, "ANALYTICS_TRACKING_FLAG");
        boolean isFlagEnabled = AnalyticsPrefs.loadBoolean(context, "IS_ANALYTICS_FLAG_ENABLED");

        if (isFlagEnabled) {
            AnalyticsTrackingFlag trackingFlag = AnalyticsTrackingFlag.valueOf(flag != null ? flag : AnalyticsTrackingFlag.LOW_BANDWIDTH.toString());
            switch (label) {
                case METER_TYPE:
                case ERROR:
                case SERVER_SYNC_TIME:
                    return true;
                case METER_CONNECTION_TIME:
                case METER_DISCONNECTION_TIME:
                case TARGET_RANGES:
                case TARGET_RANGE_LOW:
                case TARGET_RANGE_HIGH:
                case BEFORE_MEAL_LOW:
                case BEFORE_MEAL_HIGH:
                case AFTER_MEAL_LOW:
                case AFTER_MEAL_HIGH:
                    return trackingFlag.equals(AnalyticsTrackingFlag.HIGH_BANDWIDTH)
                            || trackingFlag.equals(AnalyticsTrackingFlag.HIGH_BANDWIDTH_BLOOD_GLUCOSE)
                            || trackingFlag.equals(AnalyticsTrackingFlag.DEBUG);
                case BLUETOOTH_MANAGER_STATE:
                case FIRMWARE_VERSION:
                    return trackingFlag.equals(AnalyticsTrackingFlag.DEBUG);
                case BG_RECORD_INFO:
                    return trackingFlag.equals(AnalyticsTrackingFlag.HIGH_BANDWIDTH_BLOOD_GLUCOSE)
                            || trackingFlag.equals(AnalyticsTrackingFlag.LOW_BANDWIDTH_BLOOD_GLUCOSE)
                            || trackingFlag.equals(AnalyticsTrackingFlag.DEBUG);
            }
            // Labels not listed in the switch are rejected.
            return false;
        }

        return false;
    }

    /**
     * Bundle id, client name, UUID and version are always allowed, while device OS, OS version and
     * model need a high-bandwidth flag or DEBUG, so under LOW_BANDWIDTH four of the seven app-info
     * entries pass.
     */
    boolean isGaEnabled(GAEventLabel label) {
        String trackingFlag = AnalyticsPrefs.loadString(context, "ANALYTICS_TRACKING_FLAG");
        boolean isFlagEnabled = AnalyticsPrefs.loadBoolean(context, "IS_ANALYTICS_FLAG_ENABLED");
        if (isFlagEnabled) {
            AnalyticsTrackingFlag flag = AnalyticsTrackingFlag.valueOf(trackingFlag != null ? trackingFlag : AnalyticsTrackingFlag.LOW_BANDWIDTH.toString());
            switch (label) {
                case EVENT_BUNDLE_ID:
                case EVENT_CLIENT_NAME:
                case UUID:
                case EVENT_MCK_VERSION:
                    return true;
                case EVENT_DEVICE_OS:
                case EVENT_OS_VERSION:
                case EVENT_DEVICE_MODEL:
                    return flag.equals(AnalyticsTrackingFlag.HIGH_BANDWIDTH_BLOOD_GLUCOSE)
                            || flag.equals(AnalyticsTrackingFlag.DEBUG)
                            || flag.equals(AnalyticsTrackingFlag.HIGH_BANDWIDTH);
            }
            return false;
        }
        return false;
    }

    // True once at least 24 hours have elapsed since the time stored under the key
    protected boolean hasDayPassed(String key) {
        Instant current = Instant.now();
        Instant storedTime = Instant.ofEpochMilli(AnalyticsPrefs.loadLong(context, key));

        // toHours truncates, so an elapsed 23 hours 59 minutes counts as 23 and gives false.
        return Duration.between(storedTime, current).toHours() >= 24L;
    }

    /**
     * Needs an active network that reports itself connected; otherwise both senders skip the
     * request entirely, and nothing here retries it.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
