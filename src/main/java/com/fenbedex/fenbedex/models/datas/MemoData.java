/*
 * Describes where an entry comes from (platform, OS version, app version, api name, source,
 * device, phone model and source version) and turns that description into the JSON string stored
 * as a record memo. Callers build it through the mask constructor with mask 255, which gives each
 * field its default, then may override device or source through their setters before calling
 * toJson. The main constructor and both setters reject null, which toJson relies on when it calls
 * isEmpty on device and srcVer. AppSource lists labels that can be used as a source.
 */
package com.fenbedex.fenbedex.models.datas;

import android.os.Build;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MemoData {
    private final String platform;

    private final String version;

    private final String appVer;

    private String api;

    /**
     * source and device can change after construction through their setters; api cannot.
     */
    private String source;

    private String device;

    private final String mobile;

    private final String srcVer;

    /**
     * Puts platform, version, appVer, api, source and mobile into the JSON every time, and device
     * and srcVer only when they are non-empty. With the mask 255 defaults both are empty, so the
     * JSON has six keys.
     */
    public final String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("platform", this.platform);
        jsonObject.put("version", this.version);
        jsonObject.put("appVer", this.appVer);
        jsonObject.put("api", this.api);
        jsonObject.put("source", this.source);
        if (!this.device.isEmpty()) {
            jsonObject.put("device", this.device);
        }

        jsonObject.put("mobile", this.mobile);
        if (!this.srcVer.isEmpty()) {
            jsonObject.put("srcVer", this.srcVer);
        }

        String jsonString = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(jsonString, "jsonObject.toString()");
        return jsonString;
    }

    public final void setDevice(@NotNull String device) {
        Intrinsics.checkNotNullParameter(device, "<set-?>");
        this.device = device;
    }

    public final void setSource(@NotNull String source) {
        Intrinsics.checkNotNullParameter(source, "<set-?>");
        this.source = source;
    }

    /**
     * Each constant carries a display label; the default source is taken from FENBEDEX through
     * getLabel.
     */
    public enum AppSource {
        FENBEDEX("FENBEDEX"),
        FREENEXT("FREENEXT"),
        HEALTH_KIT("iOS Health Kit"),
        GOOGLW_FIT("Google Fit");

        @NotNull

        private final String label;

        AppSource(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }

        /**
         * Returns the constant name, not the label: HEALTH_KIT prints as HEALTH_KIT, while
         * getLabel gives iOS Health Kit.
         */
        @NotNull
        @Override public String toString() {
            String name = this.name();
            return name;
        }
    }

    /**
     * Mask 255 sets all eight bits, so every field takes its default and the null arguments are
     * never used.
     */
    public MemoData() {
        this((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, (String) null, 255, (DefaultConstructorMarker) null);
    }

    /**
     * Throws if any argument is null, which keeps every field non-null for toJson.
     */
    public MemoData(
            @NotNull String platform,
            @NotNull String version,
            @NotNull String appVer,
            @NotNull String api,
            @NotNull String source,
            @NotNull String device,
            @NotNull String mobile,
            @NotNull String srcVer
    ) {
        Intrinsics.checkNotNullParameter(platform, "platform");
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(appVer, "appVer");
        Intrinsics.checkNotNullParameter(api, "api");
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(device, "device");
        Intrinsics.checkNotNullParameter(mobile, "mobile");
        Intrinsics.checkNotNullParameter(srcVer, "srcVer");
        this.platform = platform;
        this.version = version;
        this.appVer = appVer;
        this.api = api;
        this.source = source;
        this.device = device;
        this.mobile = mobile;
        this.srcVer = srcVer;
    }

    /**
     * Chaque bit de mask positionné remplace le paramètre correspondant par sa valeur par défaut.
     *
     * @param source la source d'où a été émise la saisie (plateforme/soft). Cf AppSource
     */
    public MemoData(
            String platform,
            String version,
            String appVer,
            String api,
            String source,
            String device,
            String mobile,
            String srcVer,
            int mask,
            DefaultConstructorMarker $constructor_marker
    ) {
        // Bits map in parameter order: 1 platform, 2 version as the SDK number, 4 appVer, 8 api,
        // 16 source as the FENBEDEX label, 32 device, 64 mobile as the device model, 128 srcVer.
        // For example, 223 (255 minus 32) keeps the passed device. Arguments whose bit is clear
        // must be non-null.
        this((mask & 1) != 0 ? "Android" : platform,
                (mask & 2) != 0 ? "" + Build.VERSION.SDK_INT : version,
                (mask & 4) != 0 ? "1.2.33" : appVer,
                (mask & 8) != 0 ? "ADD_MANY_RECORDS" : api,
                (mask & 16) != 0 ? AppSource.FENBEDEX.getLabel() : source,
                (mask & 32) != 0 ? "" : device,
                (mask & 64) != 0 ? Build.MODEL : mobile,
                (mask & 128) != 0 ? "" : srcVer);
    }

    /**
     * Equal when the other object is the same instance, or another MemoData whose eight fields all
     * match through equals.
     */
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            if (other instanceof MemoData) {
                MemoData that = (MemoData) other;
                if (Intrinsics.areEqual(this.platform, that.platform) && Intrinsics.areEqual(this.version, that.version) && Intrinsics.areEqual(this.appVer, that.appVer) && Intrinsics.areEqual(this.api, that.api) && Intrinsics.areEqual(this.source, that.source) && Intrinsics.areEqual(this.device, that.device) && Intrinsics.areEqual(this.mobile, that.mobile) && Intrinsics.areEqual(this.srcVer, that.srcVer)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override

    public int hashCode() {
        // Uses the same eight fields as equals, in the same order, so equal objects hash alike;
        // the null branches never add anything for objects built here, because the constructor
        // rejects null.
        int result = 0;
        String value = this.platform;
        result = result * 31 + (value != null ? value.hashCode() : 0);
        value = this.version;
        result = result * 31 + (value != null ? value.hashCode() : 0);
        value = this.appVer;
        result = result * 31 + (value != null ? value.hashCode() : 0);
        value = this.api;
        result = result * 31 + (value != null ? value.hashCode() : 0);
        value = this.source;
        result = result * 31 + (value != null ? value.hashCode() : 0);
        value = this.device;
        result = result * 31 + (value != null ? value.hashCode() : 0);
        value = this.mobile;
        result = result * 31 + (value != null ? value.hashCode() : 0);
        value = this.srcVer;
        return result * 31 + (value != null ? value.hashCode() : 0);
    }

    /**
     * Shows all eight fields, unlike toJson, which drops an empty device or srcVer.
     */
    @Override
    @NotNull
    public String toString() {
        return "MemoData(platform=" + this.platform + ", version=" + this.version + ", " +
                "appVer=" + this.appVer + ", api=" + this.api + ", source=" + this.source + ", " +
                "device=" + this.device + ", mobile=" + this.mobile + ", srcVer=" + this.srcVer + ")";
    }
}
