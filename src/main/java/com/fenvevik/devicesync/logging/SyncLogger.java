package com.fenvevik.devicesync.logging;

import android.content.Context;

import com.fenvevik.devicesync.enumeration.OneTouchLogLevel;

/**
 * A class to handle logging across the SDK.
 */
public final class SyncLogger {

    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static SyncLogger instance;

    private OneTouchLogLevel logLevel;

    /**
     * Starts at NONE, so LogWriter is not initialized until setLogLevel receives another level.
     */
    private SyncLogger() {
        logLevel = OneTouchLogLevel.NONE;
    }

    /**
     * Returns the instance of SyncLogger.
     *
     * @return instance of SyncLogger.
     */
    public static SyncLogger getInstance() {
        if (SyncLogger.instance == null) {
            SyncLogger.instance = new SyncLogger();
        }
        return SyncLogger.instance;
    }

    /**
     * Sets the desired log level for the logger.
     *
     * @param context  is an instance of the current application {context}.
     * @param logLevel is the level of logging.
     */
    public void setLogLevel(Context context, OneTouchLogLevel logLevel) {
        // Every level other than NONE initializes LogWriter again, and switching back to NONE does
        // not undo an earlier initialization.
        if (logLevel != OneTouchLogLevel.NONE) {
            LogBridge.initLogging(context);
        }
        this.logLevel = logLevel;
    }

    /**
     * Log a message at DEBUG level.
     *
     * @param context is an instance of the current application {context}.
     * @param message Message will write to log file.
     */
    public void logDebug(Context context, String message) {
        log(context, message, OneTouchLogLevel.DEBUG);
    }

    /**
     * Log message at logLevel level.
     *
     * @param context  is an instance of the current application {context}.
     * @param message  Message will write to log file.
     * @param logLevel is the level of logging.
     */
    public void log(Context context, String message, OneTouchLogLevel logLevel) {
        // Depends on OneTouchLogLevel declaration order. A message is written when the configured
        // ordinal is at least the message's ordinal.
        if (this.logLevel.ordinal() >= logLevel.ordinal()) {
            LogBridge.writeLog(context.getApplicationContext(), message, logLevel.ordinal());
        }
    }
}
