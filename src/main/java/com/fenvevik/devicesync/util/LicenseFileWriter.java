package com.fenvevik.devicesync.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <p>
 * A utility class for writing license details into the json folder.
 *
 */
public class LicenseFileWriter {

    private File jsonDir;

    /**
     * Creates a new instance of the {@link LicenseFileWriter}
     *
     * @param context the context used to access the json directory.
     */
    public LicenseFileWriter(Context context) {
        // Only the directory path is kept, not the context.
        jsonDir = new File(context.getApplicationContext().getFilesDir(), "json");
    }

    /**
     * Writes the given object as text into license-detail.json in the json folder.
     *
     * @param responseBody the object to write.
     */
    public void writeLicenseDetail(Object responseBody) {
        // mkdir creates just the last level; it can do so because getFilesDir already exists. If
        // it fails, the FileWriter below throws and the error is logged.
        if (!jsonDir.exists())
            jsonDir.mkdir();

        File licenseFile = new File(jsonDir, "license-detail.json");
        // FileWriter without append mode replaces any earlier license-detail.json. A null
        // responseBody throws NullPointerException, which the catch does not handle.
        try (FileWriter writer = new FileWriter(licenseFile)) {
            writer.append(responseBody.toString());
            writer.flush();
        } catch (IOException e) {
            Log.e(LicenseFileWriter.class.getName(), e.getLocalizedMessage(), e);
        }
    }
}
