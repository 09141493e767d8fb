/*
 * Product subclass that adds one InsulinSpeed value, readable through getDetails or its alias
 * getInsulinSpeed.
 */
package com.fenbedex.fenbedex.e.h;

import com.fenbedex.fenbedex.manager.AppState.InsulinSpeed;

public class Meter extends Product {
    private InsulinSpeed details;

    public final InsulinSpeed getDetails() {
        return this.details;
    }

    public final InsulinSpeed getInsulinSpeed() { return details; }

    public final void setDetails(InsulinSpeed insulinSpeed) {
        this.details = insulinSpeed;
    }
}
