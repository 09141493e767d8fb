package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.DataManager;

import kotlin.jvm.internal.Intrinsics;

public final class CarbsUnitParser {

   /**
    * Maps the server's carbs unit string to a CarbUnit. Null or any other value throws.
    */
   public static final DataManager.CarbUnit parse(String value) throws Exception {
      if (Intrinsics.areEqual(value, DataManager.CarbUnit.grammes.toString())) {
         return DataManager.CarbUnit.grammes;
      } else if (Intrinsics.areEqual(value, DataManager.CarbUnit.ex.toString())) {
         return DataManager.CarbUnit.ex;
      } else {
         throw new Exception("UNKNOWN CARBS UNIT");
      }
   }
}
