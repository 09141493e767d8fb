/*
 * Builds Club objects from server JSON, one at a time with parse or from an array with the static
 * parseList, which sends each element to INSTANCE.parse. Each club's categories are decoded by
 * ClubCategoryParser.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.club.Club;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClubParser {

   public static final ClubParser INSTANCE = new ClubParser();

   private ClubParser() {
   }

   /**
    * Static, unlike the other list parsers here, so it reaches parse through INSTANCE. Order is
    * kept; a bad element throws and the clubs parsed so far are lost.
    */
   public static final ArrayList<Club> parseList(JSONArray json) throws Exception {
      ArrayList<Club> clubs = new ArrayList<>();
      int i = 0;

      for(int length = json.length(); i < length; ++i) {
         ClubParser parser = INSTANCE;
         JSONObject item = json.getJSONObject(i);
         Club club = parser.parse(item);
         clubs.add(club);
      }

      return clubs;
   }

   /**
    * All fields are read with strict getters, so any missing key, categories included, throws
    * instead of leaving a default.
    */
   public final Club parse(JSONObject json) throws Exception {
      Club club = new Club();
      club.setId(json.getInt("id"));
      club.setName(json.getString("name"));
      club.setDescription(json.getString("description"));
      club.setCity(json.getString("city"));
      club.setCountry(json.getString("country"));
      club.setLogoUrl(json.getString("url_logo"));
      club.setCoverPhotoUrl(json.getString("url_cover"));
      club.setMine(json.getBoolean("is_mine"));
      club.setNbrMembers(json.getInt("nb_members"));
      ClubCategoryParser categoryParser = ClubCategoryParser.INSTANCE;
      JSONArray categories = json.getJSONArray("categories");
      club.setCategories(categoryParser.parseList(categories));
      return club;
   }
}
