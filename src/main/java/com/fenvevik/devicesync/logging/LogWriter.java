/*
 * Appends lines of the form level name, space, message to devicesync.log under files/logs. The
 * file is resolved lazily on the first write and shared statically, and each write opens, appends
 * and closes it.
 */
package com.fenvevik.devicesync.logging;

import android.content.Context;
import android.util.Log;

import com.fenvevik.devicesync.enumeration.OneTouchLogLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Was native: appends the SDK's log lines to files/logs/devicesync.log. */
final class LogWriter {

    private static File logFile;

    static void init(Context context) {
        File dir = new File(context.getFilesDir(), "logs");
        dir.mkdirs();
        logFile = new File(dir, "devicesync.log");
    }

    static void write(Context context, String message, int level) {
        if (logFile == null) {
            init(context);
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            // The level is an ordinal, so 3 writes "INFO"; a value outside 0 to 4 throws.
            writer.append(OneTouchLogLevel.values()[level].name()).append(' ').append(message).append('\n');
        } catch (IOException e) {
            Log.e("LogWriter", e.getMessage(), e);
        }
    }
}
