/*
 * Unchecked Error type carrying a message that must be non-null.
 */
package com.talravex.shutter_android.exception;

import kotlin.jvm.internal.Intrinsics;

public final class ShutterError extends Error {
    public ShutterError(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
