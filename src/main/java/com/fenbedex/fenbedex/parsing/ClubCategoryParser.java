/*
 * Turns club category names into AppState.ClubType values, one at a time with parse or from a JSON
 * array with parseList, which reads each element's name field. The private constructor leaves
 * INSTANCE as the only way to reach these methods.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.AppState;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class ClubCategoryParser {

   public static final ClubCategoryParser INSTANCE = new ClubCategoryParser();

   private ClubCategoryParser() {
   }

   /**
    * Compares against each constant's toString in turn; null or unmatched text throws, which also
    * aborts a whole parseList call.
    */
   public final AppState.ClubType parse(String value) throws Exception {
      if (Intrinsics.areEqual(value, AppState.ClubType.activity.toString())) {
         return AppState.ClubType.activity;
      } else if (Intrinsics.areEqual(value, AppState.ClubType.diet.toString())) {
         return AppState.ClubType.diet;
      } else if (Intrinsics.areEqual(value, AppState.ClubType.family.toString())) {
         return AppState.ClubType.family;
      } else if (Intrinsics.areEqual(value, AppState.ClubType.type1.toString())) {
         return AppState.ClubType.type1;
      } else if (Intrinsics.areEqual(value, AppState.ClubType.type2.toString())) {
         return AppState.ClubType.type2;
      } else {
         throw new Exception("UNKNOWN CLUB CATEGORY");
      }
   }

   /**
    * Keeps the array order and returns an empty list for an empty array; an element without a name
    * or with an unknown one throws, so no partial list is returned.
    */
   public final ArrayList<AppState.ClubType> parseList(JSONArray values) throws Exception {
      ArrayList<AppState.ClubType> categories = new ArrayList<>();
      int i = 0;

      for(int length = values.length(); i < length; ++i) {
         String name = values.getJSONObject(i).getString("name");
         AppState.ClubType category = this.parse(name);
         categories.add(category);
      }

      return categories;
   }
}
