package com.talravex.shutter_android.b;

import com.talravex.shutter_android.model.Payload;

/**
 * Result of a camera or gallery request: a(result) with the picture file, or b(message, error).
 */
public interface b {
    void a(Payload result);

    void b(String message, Throwable error);
}
