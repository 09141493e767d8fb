/*
 * Lists the meter brands with their display names.
 */
package com.fenvevik.devicesync.brand;

public enum Brand {
    ONE_TOUCH("OneTouch");

    /**
     * Returned unchanged by getDisplayName.
     */
    private final String displayName;

    Brand(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
