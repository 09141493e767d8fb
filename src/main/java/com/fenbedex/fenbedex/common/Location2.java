/*
 * Serializable latitude and longitude pair with value equality; toString labels it "Location".
 */
package com.fenbedex.fenbedex.common;

import java.io.Serializable;

public final class Location2 implements Serializable {
private double latitude;
private double longitude;

public Location2(double latitude, double longitude) {
  this.latitude = latitude;
  this.longitude = longitude;
}

@Override
    public boolean equals(Object other) {
   if (this == other) {
      return true;
   } else {
      // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, matching the
      // doubleToLongBits values that hashCode uses.
      return !(other instanceof Location2)
          ? false
          : (Double.compare(this.latitude, ((Location2) other).latitude) != 0
              ? false
              : Double.compare(this.longitude, ((Location2) other).longitude) == 0);
   }
}

@Override
    public int hashCode() {
   long bits = Double.doubleToLongBits(this.latitude);
   // Each coordinate's bits fold as in Double.hashCode, the high half xor the low half. The two
   // results combine as latitude's hash times 31 plus longitude's hash.
   int result = (int)(bits ^ bits >>> 32);
   bits = Double.doubleToLongBits(this.longitude);
   result = result * 31 + (int)(bits ^ bits >>> 32);
   return result;
}

@Override
    public String toString() {
   return "Location(latitude=" + this.latitude + ", longitude=" + this.longitude + ")";
}
}
