/*
 * Builds a UserProfile from the server's user JSON, mostly through required reads with a few
 * optional fields. Dates and times go through AppUtils, unit strings through
 * BloodGlucoseUnitParser and CarbsUnitParser, and gender through GenderParser. The diabetes-type
 * description depends on the types AppState holds when parse runs, so the result varies with what
 * AppState has loaded.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.common.DiabetesType;
import com.fenbedex.fenbedex.profile.DiabPeriod;
import com.fenbedex.fenbedex.profile.DiabTarget;
import com.fenbedex.fenbedex.profile.UserProfile;

import java.util.ArrayList;

import org.json.JSONObject;

public final class UserParser {

   public static final UserProfile parse(JSONObject json) throws Exception {
      // The setters below fill the fields read from the JSON; any field they skip keeps the value
      // the constructor gave it.
      UserProfile user = new UserProfile(0, null, null, null, null, null, null, 0, null, null, null, null, 0, null, null, false, false, null, null, null, null, false, 0.0F, null, null, false, false, null, null, null, 1073741823, null);
      AppUtils appUtils = AppUtils.instance;
      user.setCreateDate(appUtils.parseIsoDate(json.getString("created_at")));
      user.setUserId(json.getInt("id"));
      String text = json.getString("url_picture");
      user.setPictureURL(text);
      text = json.getString("firstname");
      user.setFirstName(text);
      text = json.getString("lastname");
      user.setLastName(text);
      // A missing or null nickname becomes an empty string instead of throwing.
      if (json.isNull("nickname")) {
         text = "";
      } else {
         text = json.getString("nickname");
      }

      user.setNickname(text);
      user.setBirthDate(appUtils.parseIsoDate(json.getString("birth_date")));
      user.setDiabetesType(json.getInt("diabete_type_id"));
      String raw = json.getString("gender");
      user.setGender(GenderParser.parseGender(raw));
      // This reads back the id set above, so the setter must run first. The lookup uses the types
      // AppState already holds.
      int diabetesTypeId = user.getDiabetesType();
      AppState dataManager = AppState.getInstance();
      ArrayList<DiabetesType> diabTypes = dataManager.getDiabTypes();
      String stringValue;
      // A known diabetes type needs no free-text description
      if (AppUtils.findDiabetesType(diabetesTypeId, diabTypes) != null) {
         // A single space is stored, not an empty string.
         stringValue = " ";
      } else {
         // For an id not in the list, the diabete_type key is required and throws if missing.
         stringValue = json.getString("diabete_type");
      }

      user.setDiabeteTypeOtherDescription(stringValue);
      stringValue = json.getString("blood_glucose_unit");
      // Both unit parsers throw for text they don't recognise, which aborts the whole profile.
      user.setBloodGlucoseUnit(BloodGlucoseUnitParser.parse(stringValue));
      stringValue = json.getString("carbs_unit");
      user.setCarbsUnit(CarbsUnitParser.parse(stringValue));
      // Fallback used below when height is null or absent.
      float defaultHeight = 0.0F;
      // Range bounds are read as doubles and narrowed to float.
      DiabTarget glucoseTarget = new DiabTarget(0.0F, 0.0F, 3, null);
      glucoseTarget.setFrom((float) json.getDouble("target_from"));
      glucoseTarget.setTo((float) json.getDouble("target_to"));
      user.setBodyStats(glucoseTarget);
      user.setAge(json.getInt("diagnose_year"));
      stringValue = json.getString("email");
      user.setEmail(stringValue);
      user.setRemindersEnabled(json.getBoolean("use_pen"));
      user.setNotificationsEnabled(json.getBoolean("use_pill"));
      // Each meal window is a DiabPeriod whose start and end come from time strings converted by
      // AppUtils.parseTimeToSeconds.
      DiabPeriod breakfastTarget = new DiabPeriod(null, 0, 0, 7, null);
      String time = json.getString("start_breakfast");
      breakfastTarget.setStart(AppUtils.parseTimeToSeconds(time));
      time = json.getString("end_breakfast");
      breakfastTarget.setEnd(AppUtils.parseTimeToSeconds(time));
      user.setBreakfastTarget(breakfastTarget);
      DiabPeriod lunchTarget = new DiabPeriod(null, 0, 0, 7, null);
      time = json.getString("start_lunch");
      lunchTarget.setStart(AppUtils.parseTimeToSeconds(time));
      time = json.getString("end_lunch");
      lunchTarget.setEnd(AppUtils.parseTimeToSeconds(time));
      user.setLunchTarget(lunchTarget);
      DiabPeriod dinnerTarget = new DiabPeriod(null, 0, 0, 7, null);
      // The dinner keys use the diner spelling; any other spelling makes getString throw.
      time = json.getString("start_diner");
      dinnerTarget.setStart(AppUtils.parseTimeToSeconds(time));
      time = json.getString("end_diner");
      dinnerTarget.setEnd(AppUtils.parseTimeToSeconds(time));
      user.setDinnerTarget(dinnerTarget);
      DiabPeriod bedtimeTarget = new DiabPeriod(null, 0, 0, 7, null);
      time = json.getString("start_bedtime");
      bedtimeTarget.setStart(AppUtils.parseTimeToSeconds(time));
      time = json.getString("end_bedtime");
      bedtimeTarget.setEnd(AppUtils.parseTimeToSeconds(time));
      // The bedtime window is stored through setSnackTarget.
      user.setSnackTarget(bedtimeTarget);
      user.setVerified(json.getBoolean("activate_notification"));
      float height;
      // Unlike most fields, height may be null or absent, and then it falls back to 0.0.
      if (!json.isNull("height")) {
         height = (float)json.getDouble("height");
      } else {
         height = defaultHeight;
      }

      user.setHeight(height);
      text = json.getString("height_unit");
      user.setHeightUnit(text);
      text = json.getString("weight_unit");
      user.setWeightUnit(text);
      user.setHasFreenextAccess(json.getBoolean("has_freenext_access"));
      // Only the last four fields use opt getters, so a missing isEtape gives false and a missing
      // doctor, nurse or facility gives an empty string.
      user.setDemoAccount(json.optBoolean("isEtape"));
      text = json.optString("mainDoctor");
      user.setMainDoctor(text);
      text = json.optString("mainNurse");
      user.setMainNurse(text);
      text = json.optString("facilityName");
      user.setFacilityName(text);
      return user;
   }
}
