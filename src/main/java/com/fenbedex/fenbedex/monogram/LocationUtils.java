/*
 * Reports whether the device's location service is on, treating a missing location manager as off
 * instead of failing.
 */
package com.fenbedex.fenbedex.monogram;

import android.content.Context;
import android.location.LocationManager;

public final class LocationUtils {
  /** Whether the device's location service is on. */
  public static boolean isLocationEnabled(Context context) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return manager != null && manager.isLocationEnabled();
  }
}
