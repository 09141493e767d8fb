/*
 * Wraps a license reply read from JSON: a timestamp, an error and a nested LicenseDetail body, of
 * which only the body has a getter.
 */
package com.fenvevik.devicesync.license.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LicenseResponse {

    @SerializedName("timestamp")
    @Expose
    private String timestamp;
    @SerializedName("responseBody")
    @Expose
    private LicenseDetail responseBody;
    @SerializedName("error")
    @Expose
    private Object error;

    public LicenseDetail getResponseBody() {
        return responseBody;
    }
}
