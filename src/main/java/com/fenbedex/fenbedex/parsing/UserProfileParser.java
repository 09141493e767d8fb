/*
 * Assembles a User from a profile response. The nested profile object goes to UserParser, the
 * my_clubs array goes to ClubParser, and the preference value becomes a UserCustom of feature
 * flags. When preference is null a fixed set of default flags is built. Otherwise preference holds
 * JSON text, which is parsed again and read key by key and throws if any expected key is absent.
 * The parsed branch writes the preference object and the resulting UserCustom to the debug log.
 */
package com.fenbedex.fenbedex.parsing;

import android.util.Log;

import com.fenbedex.fenbedex.profile.User;
import com.fenbedex.fenbedex.profile.UserCustom;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class UserProfileParser {

  public static final UserProfileParser instance = new UserProfileParser();

  private UserProfileParser() {}

  @NotNull
  public final User parseUserProfile(
      @NotNull JSONObject json) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    User user = new User();
    JSONObject userObject = json.getJSONObject("profile");
    Intrinsics.checkNotNullExpressionValue(userObject, "json.getJSONObject(\"profile\")");
    // The profile object goes to UserParser.parse, a different parser from the UserParser2 used
    // for feed authors.
    user.setProfile(UserParser.parse(userObject));
    JSONArray clubJson = json.getJSONArray("my_clubs");
    Intrinsics.checkNotNullExpressionValue(clubJson, "json.getJSONArray(\"my_clubs\")");
    ArrayList clubsList = ClubParser.parseList(clubJson);
    user.setClubs(clubsList);
    UserCustom custom;
    boolean enabled;
    // isNull is true both when the key is absent and when it holds JSON null, so a response
    // without any preference key also gets the defaults.
    if (json.isNull("preference")) {
      // no stored preference: enable everything except the log book
      UserCustom defaultCustom = new UserCustom();
      enabled = true;
      defaultCustom.setHasGlycemiaChart(enabled);
      defaultCustom.setHasTrends(enabled);
      defaultCustom.setShowLogBook(false);
      defaultCustom.setHasAverageGlycemia(enabled);
      defaultCustom.setHasInsulinCarbs(enabled);
      defaultCustom.setHasSteps(enabled);
      defaultCustom.setHasSocial(enabled);
      defaultCustom.setIsUsingFastInsulin(enabled);
      defaultCustom.setIsUsingSlowInsulin(enabled);
      defaultCustom.setIsUsingNotes(enabled);
      defaultCustom.setIsUsingCarbs(enabled);
      defaultCustom.setIsUsingWeight(enabled);
      defaultCustom.setIsUsingActivity(enabled);
      user.setCustom(defaultCustom);
    } else {
      // The preference value is itself JSON text, so it is read with getString and parsed a second
      // time, and malformed text throws a JSONException.
      JSONObject jsonObject = new JSONObject(json.getString("preference"));
      Log.d("jsonb", jsonObject.toString());
      custom = new UserCustom();
      custom.setHasGlycemiaChart(jsonObject.getBoolean("hasGlycemiaChart"));
      custom.setHasTrends(jsonObject.getBoolean("hasTrends"));
      custom.setShowLogBook(jsonObject.getBoolean("showLogBook"));
      custom.setHasAverageGlycemia(jsonObject.getBoolean("hasAverageGlycemia"));
      custom.setHasInsulinCarbs(jsonObject.getBoolean("hasInsulinCarbs"));
      custom.setHasSteps(jsonObject.getBoolean("hasSteps"));
      custom.setHasWeight(jsonObject.getBoolean("hasWeight"));
      custom.setHasSocial(jsonObject.getBoolean("hasSocial"));
      // a single "isUsingInsulin" flag overrides the separate fast/slow flags
      if (jsonObject.has("isUsingInsulin") && jsonObject.getBoolean("isUsingInsulin")) {
        enabled = true;
        custom.setIsUsingFastInsulin(enabled);
        custom.setIsUsingSlowInsulin(enabled);
      } else if (jsonObject.has("isUsingInsulin") && !jsonObject.getBoolean("isUsingInsulin")) {
        enabled = false;
        custom.setIsUsingFastInsulin(enabled);
        custom.setIsUsingSlowInsulin(enabled);
      } else {
        custom.setIsUsingFastInsulin(jsonObject.getBoolean("isUsingFastInsulin"));
        custom.setIsUsingSlowInsulin(jsonObject.getBoolean("isUsingSlowInsulin"));
      }

      // These four keys are required in every stored preference, and the fast and slow insulin
      // override does not exempt them.
      custom.setIsUsingNotes(jsonObject.getBoolean("isUsingNotes"));
      custom.setIsUsingCarbs(jsonObject.getBoolean("isUsingCarbs"));
      custom.setIsUsingWeight(jsonObject.getBoolean("isUsingWeight"));
      custom.setIsUsingActivity(jsonObject.getBoolean("isUsingActivty"));
      user.setCustom(custom);
      Log.d("customOut", user.getCustom().toString());
    }

    return user;
  }
}
