/*
 * Package-private pass-through that hands logging setup and writes to LogWriter unchanged.
 */
package com.fenvevik.devicesync.logging;

import android.content.Context;

final class LogBridge {
    static void initLogging(Context context) {
        LogWriter.init(context);
    }

    static void writeLog(Context context, String message, int logLevel) {
        LogWriter.write(context, message, logLevel);
    }
}
