package com.fenvevik.devicesync.util;

import android.content.Context;

import java.util.UUID;

/**
 * A utility class for owning and exposing the unique id for this app instance. If not found in shared pref, a new
 * random UUID string is generated.
 */
public class UniqueIdProvider {

    /**
     * Cached for the life of the process, so the context is only read on the first call.
     */
    private static String uniqueId;

    /**
     * Gets the unique id for this app instance. If not found in shared pref and a new one is generated, that new
     * generated one will be saved too.
     *
     * @return the unique id for this app instance as a UUID string.
     */
    public static String getUniqueId(Context context) {
        if (uniqueId == null) {
            uniqueId = AnalyticsPrefs.loadString(context, "UNIQUE_ID");
            // No id is stored yet, so a random one is created and saved. Later calls in this or
            // any future process get the same value.
            if (uniqueId == null) {
                uniqueId = UUID.randomUUID().toString();
                AnalyticsPrefs.saveString(context, "UNIQUE_ID", uniqueId);
            }
        }
        return uniqueId;
    }
}
