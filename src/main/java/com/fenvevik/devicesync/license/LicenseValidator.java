package com.fenvevik.devicesync.license;

import android.content.Context;
import android.content.res.AssetManager;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Was native. The licence asset is accepted only when it carries the signature of the licence the
 * licence server issued (files/json/license-detail.json), lists this package and has not expired.
 */
final class LicenseValidator {

    static boolean verifyLicenseAsset(Context context, AssetManager assets) throws IOException, JSONException {
        File issued = new File(new File(context.getFilesDir(), "json"), "license-detail.json");
        if (!issued.exists()) {
            return false;
        }
        JSONObject asset = new JSONObject(IOUtils.toString(assets.open("license-detail.json"), StandardCharsets.UTF_8));
        JSONObject server = new JSONObject(IOUtils.toString(new FileInputStream(issued), StandardCharsets.UTF_8));
        return asset.getString("Signature").equals(server.getString("Signature"))
                && Arrays.asList(asset.getString("Android App Identifiers").split(",")).contains(context.getPackageName())
                && !LocalDate.parse(asset.getString("Expires").substring(0, 10)).isBefore(LocalDate.now());
    }
}
