/*
 * Fine and coarse location permission names, grouped so they can be checked or requested together,
 * for example with PermissionUtils.
 */
package com.fenbedex.fenbedex.monogram;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public final class LocationPermissions {

  public static final String[] LOCATION_PERMISSIONS = new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
}
