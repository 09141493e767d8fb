/*
 * Maps a product type string onto one of five TherapyType values by comparing it with each value's
 * toString, and throws on anything else.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.AppState.TherapyType;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class ProductTypeParser {

  @NotNull
  public static final TherapyType parseProductType(@NotNull String value)
      throws Exception {
    Intrinsics.checkNotNullParameter(value, "value");
    TherapyType productType;
    // Matching is exact and case-sensitive, so incoming strings must equal the enum's toString
    // output character for character.
    if (Intrinsics.areEqual(value, TherapyType.pen.toString())) {
      productType = TherapyType.pen;
    } else if (Intrinsics.areEqual(value, TherapyType.glucometer.toString())) {
      productType = TherapyType.glucometer;
    } else if (Intrinsics.areEqual(value, TherapyType.continuousMonitoring.toString())) {
      productType = TherapyType.continuousMonitoring;
    } else if (Intrinsics.areEqual(value, TherapyType.scale.toString())) {
      productType = TherapyType.scale;
    } else if (Intrinsics.areEqual(value, TherapyType.pump.toString())) {
      productType = TherapyType.pump;
    } else {
      throw new Exception("UNKNOWN PRODUCT TYPE");
    }

    return productType;
  }
}
