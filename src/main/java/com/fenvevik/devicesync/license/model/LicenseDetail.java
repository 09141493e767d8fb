/*
 * Holds the license detail that Gson reads from JSON. Each key named in @SerializedName maps onto
 * a private field, which is exposed only through a getter and has no setter.
 */
package com.fenvevik.devicesync.license.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LicenseDetail {

    @SerializedName("licenseStatus")
    @Expose
    private String licenseStatus;
    @SerializedName("licenseSignature")
    @Expose
    private String licenseSignature;
    @SerializedName("expiryDate")
    @Expose
    private String expiryDate;
    @SerializedName("analyticsLevel")
    @Expose
    private String analyticsLevel;
    /**
     * Both bundle id lists stay null when the JSON has no such key, so callers of the getters must
     * check for null before iterating.
     */
    @SerializedName("iosBundleId")
    @Expose
    private List<String> iosBundleId = null;
    @SerializedName("androidBundleId")
    @Expose
    private List<String> androidBundleId = null;

    public String getAnalyticsLevel() {
        return analyticsLevel;
    }

    public List<String> getAndroidBundleIds() {
        return androidBundleId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public List<String> getIosBundleIds() {
        return iosBundleId;
    }

    public String getLicenseSignature() {
        return licenseSignature;
    }

    public String getLicenseStatus() {
        return licenseStatus;
    }
}
