package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.DataManager;

import kotlin.jvm.internal.Intrinsics;

public final class BloodGlucoseUnitParser {

   /**
    * Maps the server's unit string to a GlucoseUnit. Null or any other value throws.
    */
   public static final DataManager.GlucoseUnit parse(String value) throws Exception {
      if (Intrinsics.areEqual(value, "ml/dl")) {
         return DataManager.GlucoseUnit.milligramsPerDeciliter;
      } else if (Intrinsics.areEqual(value, DataManager.GlucoseUnit.millimolPerLiter.toString())) {
         return DataManager.GlucoseUnit.millimolPerLiter;
      } else {
         throw new Exception("UNKNOWN BLOOD GLUCOSE UNIT");
      }
   }
}
