package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.manager.DataManager;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class ClubCategoryParser {

   public static final ClubCategoryParser INSTANCE = new ClubCategoryParser();

   private ClubCategoryParser() {
   }

   /**
    * Matches the name against the toString of each ClubType. Null or an unlisted name throws, so a
    * new server category makes every club that has it fail.
    */
   public final DataManager.ClubType parse(String value) throws Exception {
      if (Intrinsics.areEqual(value, DataManager.ClubType.activity.toString())) {
         return DataManager.ClubType.activity;
      } else if (Intrinsics.areEqual(value, DataManager.ClubType.diet.toString())) {
         return DataManager.ClubType.diet;
      } else if (Intrinsics.areEqual(value, DataManager.ClubType.family.toString())) {
         return DataManager.ClubType.family;
      } else if (Intrinsics.areEqual(value, DataManager.ClubType.type1.toString())) {
         return DataManager.ClubType.type1;
      } else if (Intrinsics.areEqual(value, DataManager.ClubType.type2.toString())) {
         return DataManager.ClubType.type2;
      } else {
         throw new Exception("UNKNOWN CLUB CATEGORY");
      }
   }

   /**
    * Each element must be an object with a "name" string. The order is kept and duplicates are not
    * removed.
    */
   public final ArrayList<DataManager.ClubType> parseList(JSONArray values) throws Exception {
      ArrayList<DataManager.ClubType> categories = new ArrayList<>();
      int i = 0;

      for(int length = values.length(); i < length; ++i) {
         String name = values.getJSONObject(i).getString("name");
         DataManager.ClubType category = this.parse(name);
         categories.add(category);
      }

      return categories;
   }
}
