/*
 * Fetches the license from the server and keeps its result in AnalyticsPrefs. checkLicense only
 * sends a request when no request is pending, the network and day checks inherited from
 * PreferenceStore pass, and needsLicenseCheck agrees. A successful response sets the analytics
 * tracking level, then saves the status and its timestamps, then writes the license details to a
 * file through LicenseFileWriter. The stored status and timestamps decide whether the next call
 * sends a request at all.
 */
package com.fenvevik.devicesync.licensing;

import android.content.Context;

import com.fenvevik.devicesync.tracking.AnalyticsTracker;
import com.fenvevik.devicesync.tracking.PreferenceStore;
import com.fenvevik.devicesync.license.model.LicenseDetail;
import com.fenvevik.devicesync.license.model.LicenseResponse;
import com.fenvevik.devicesync.license.model.LicenseStatus;
import com.fenvevik.devicesync.network.ApiClient;
import com.fenvevik.devicesync.util.AnalyticsPrefs;
import com.fenvevik.devicesync.util.LicenseFileWriter;

import java.util.List;
import java.util.Map;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseManager extends PreferenceStore{
    /**
     * Created on the first getInstance call and never replaced, so it keeps the first Context it
     * was given.
     */
    private static LicenseManager instance;
    private Context context;
    /**
     * Set before the request is queued and cleared in both callbacks, so a checkLicense call made
     * while a request is pending does nothing.
     */
    private boolean syncInProgress = false;

    private LicenseManager(Context context) {
        super(context);
        this.context = context;
    }

    public static LicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseManager(context);
        }
        return instance;
    }

    /**
     * Joins the identifiers with commas, for example ["a","b"] gives "a,b". An empty list gives
     * "".
     */
    private String joinIdentifiers(List<String> bundleIdentifiers) {
        StringBuilder builder = new StringBuilder();
        for (String identifier : bundleIdentifiers) {
            builder.append(identifier);
            builder.append(",");
        }
        String value = builder.toString();
        if (value.isEmpty()) {
            return value;
        }
        return value.substring(0, value.length() - 1); // Remove the last comma
    }

    /**
     * A null identifier list leaves out its key. If a put throws, the partly filled object is
     * still written.
     */
    private void storeLicense(String expiryDate, List<String> androidBundleIdentifiers, List<String> iosBundleIdentifiers, String licenseSigature) {
        JSONObject licenseDetails = new JSONObject();
        try {
            licenseDetails.put("Expires", expiryDate);
            if (androidBundleIdentifiers != null) {
                licenseDetails.put("Android App Identifiers",
                        joinIdentifiers(androidBundleIdentifiers));
            }
            if (iosBundleIdentifiers != null) {
                licenseDetails.put("iOS Bundle Identifiers",
                        joinIdentifiers(iosBundleIdentifiers));
            }

            licenseDetails.put("Signature", licenseSigature);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new LicenseFileWriter(context).writeLicenseDetail(licenseDetails);
    }

    /**
     * Stamps KEY_LICENSE_STATUS_CHANGED only when the status moves from some other status into
     * INACTIVE or EXPIRED. The first save, with no old status, never stamps it. Both strings must
     * name LicenseStatus constants because valueOf throws otherwise.
     */
    private void saveLicenseStatus(String status) {
        // record when the status changes from an active state to inactive or expired

        String oldStatus = AnalyticsPrefs.loadString(context, "KEY_LICENSE_STATUS");
        if (oldStatus != null) {
            if ((LicenseStatus.valueOf(status).equals(LicenseStatus.INACTIVE))  ||
                    (LicenseStatus.valueOf(status).equals(LicenseStatus.EXPIRED))) {
                if (!((LicenseStatus.valueOf(oldStatus).equals(LicenseStatus.INACTIVE))     ||
                        (LicenseStatus.valueOf(oldStatus).equals(LicenseStatus.EXPIRED)))) {
                    // Going from EXPIRED to INACTIVE keeps the earlier stamp, so the grace period
                    // counts from the first lapse.
                    AnalyticsPrefs.saveLong(context, "KEY_LICENSE_STATUS_CHANGED", Instant.now().toEpochMilli());
                }
            }
        }

        AnalyticsPrefs.saveString(context, "KEY_LICENSE_STATUS", status);

        // record when the status was synced
        AnalyticsPrefs.saveLong(context, "KEY_LAST_SYNC_TIME", Instant.now().toEpochMilli());

        // also set that we updated the app
        AnalyticsPrefs.saveLong(context, "KEY_LAST_APP_UPDATED", Instant.now().toEpochMilli());
    }

    /**
     * Returns true when no status was ever saved, when the stored update time is later than the
     * last sync time, or when the status is anything other than INACTIVE, EXPIRED or TERMINATE.
     */
    private boolean needsLicenseCheck() {
        String licenseStatus = AnalyticsPrefs.loadString(context, "KEY_LICENSE_STATUS");
        if (licenseStatus == null) {
            // we've never checked before
            return true;
        }

        // check if app has been updated since last sync
        Instant lastTime = Instant.ofEpochMilli(AnalyticsPrefs.loadLong(context, "KEY_LAST_SYNC_TIME"));
        Instant lastUpdated = Instant.ofEpochMilli(AnalyticsPrefs.loadLong(context, "KEY_LAST_APP_UPDATED"));
        // A later update time than sync time forces a check whatever the stored status is.
        if (lastUpdated.isAfter(lastTime)) {
            return true;
        }

        switch (LicenseStatus.valueOf(licenseStatus)) {
            case INACTIVE:
            case EXPIRED:
                // For example, a status that changed 10 days ago is checked again, but one that
                // changed 40 days ago is not.
                return isLicenseExpiringSoon(); // only check within the grace period after the status change
            case TERMINATE:
                return false;   // no need to do the check if it is already terminated
            default:
                break;
        }
        return true;
    }

    /**
     * toDays truncates, so 30 days and 23 hours counts as 30 and still returns true. 31 full days
     * returns false.
     */
    private boolean isLicenseExpiringSoon() {
        Instant time = Instant.ofEpochMilli(AnalyticsPrefs.loadLong(context, "KEY_LICENSE_STATUS_CHANGED"));
        Duration difference = Duration.between(time, Instant.now());
        long daysSinceChange = difference.toDays();

        // allow at most 30 days since the status changed
        return (daysSinceChange <= 30);
    }


    public void checkLicense() {
        // The conditions short-circuit left to right, so needsLicenseCheck reads the preferences
        // only after the pending, network and day checks pass.
        if (syncInProgress == false && isNetworkAvailable() && hasDayPassed("KEY_LAST_SYNC_TIME") && needsLicenseCheck()) {
            syncInProgress = true;

            Map<String, String> headers = getHeaders();
            Call<LicenseResponse> request = ApiClient.getApi().fetchLicense(headers);
            request.enqueue(new Callback<LicenseResponse>() {
                @Override
                public void onResponse(Call<LicenseResponse> call, Response<LicenseResponse> response) {
                    // An unsuccessful or empty response leaves every stored value unchanged, and
                    // the pending flag is still cleared below.
                    if (response.isSuccessful() && response.body() != null && response.body().getResponseBody() != null) {
                        LicenseDetail licenseDetail = response.body().getResponseBody();
                        AnalyticsTracker.getInstance(context).setTrackingFlag(licenseDetail.getAnalyticsLevel());
                        saveLicenseStatus(licenseDetail.getLicenseStatus());
                        storeLicense(licenseDetail.getExpiryDate(),
                                licenseDetail.getAndroidBundleIds(),
                                licenseDetail.getIosBundleIds(),
                                licenseDetail.getLicenseSignature());
                    }

                    syncInProgress = false;
                }

                @Override
                public void onFailure(Call<LicenseResponse> call, Throwable t) {
                    t.printStackTrace();
                    syncInProgress = false;
                }
            });
        }
    }
}
