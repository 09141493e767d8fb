/*
 * Maps a server blood glucose unit string to an AppState.GlucoseUnit and throws for any other
 * value.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.AppState;

import kotlin.jvm.internal.Intrinsics;

public final class BloodGlucoseUnitParser {

   public static final AppState.GlucoseUnit parse(String value) throws Exception {
      // The milligram unit is matched against a fixed literal, the millimole unit against its
      // constant's toString; areEqual is null-safe, so null input reaches the exception.
      if (Intrinsics.areEqual(value, "ml/dl")) {
         return AppState.GlucoseUnit.milligramsPerDeciliter;
      } else if (Intrinsics.areEqual(value, AppState.GlucoseUnit.millimolPerLiter.toString())) {
         return AppState.GlucoseUnit.millimolPerLiter;
      } else {
         throw new Exception("UNKNOWN BLOOD GLUCOSE UNIT");
      }
   }
}
