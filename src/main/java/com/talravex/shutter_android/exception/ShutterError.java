package com.talravex.shutter_android.exception;

import i.z.d.i_2;

/**
 * Extends Error, so catch blocks for Exception never intercept it.
 */
public final class ShutterError extends Error {
    public ShutterError(String message) {
        super(message);
        i_2.f(message, "message");
    }
}
