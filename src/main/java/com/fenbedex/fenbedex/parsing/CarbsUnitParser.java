/*
 * Maps a carbs unit string to an AppState.CarbUnit by comparing it with each constant's toString,
 * so the text must match exactly; null or unknown text throws.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.AppState;

import kotlin.jvm.internal.Intrinsics;

public final class CarbsUnitParser {

   public static final AppState.CarbUnit parse(String value) throws Exception {
      if (Intrinsics.areEqual(value, AppState.CarbUnit.grammes.toString())) {
         return AppState.CarbUnit.grammes;
      } else if (Intrinsics.areEqual(value, AppState.CarbUnit.ex.toString())) {
         return AppState.CarbUnit.ex;
      } else {
         throw new Exception("UNKNOWN CARBS UNIT");
      }
   }
}
