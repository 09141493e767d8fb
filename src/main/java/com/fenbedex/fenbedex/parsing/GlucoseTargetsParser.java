/*
 * Reads a user's activity and glucose targets from a server JSON object into UserObjectives. Five
 * glucose windows are each stored as an Objective with high and low bounds, alongside integer
 * targets and two thresholds read as floats. Every key is required, so one missing field makes the
 * whole parse throw.
 */
package com.fenbedex.fenbedex.parsing;

import android.util.Log;

import com.fenbedex.fenbedex.profile.Objective;
import com.fenbedex.fenbedex.profile.UserObjectives;

import org.json.JSONObject;

public final class GlucoseTargetsParser {

   public static final GlucoseTargetsParser INSTANCE = new GlucoseTargetsParser();

   private GlucoseTargetsParser() {
   }

   public final UserObjectives parse(JSONObject json) throws Exception {
      // The whole raw object is logged under the obj_parse tag before any field is read, so the
      // payload appears in the debug log even when a later read throws.
      Log.d("obj_parse", json.toString());
      // The setters below fill every field this parser reads from the JSON.
      UserObjectives objectives = new UserObjectives(0, null, 0, 0, null, null, null, null, 0.0F, 0.0F, 1023, null);
      objectives.setActivityDurationTarget(json.getInt("activity_duration_target"));
      // Each glucose window is a fresh Objective filled with high and then low. Doubles are
      // narrowed to float, so very precise values are rounded.
      Objective avgGlucose = new Objective(0.0F, 0.0F, 3, null);
      avgGlucose.setHigh((float) json.getDouble("avg_glucose_high"));
      avgGlucose.setLow((float) json.getDouble("avg_glucose_low"));
      objectives.setAvgGlucose(avgGlucose);
      // These two targets are read as ints; getInt truncates a fractional number, so 4.7 becomes
      // 4.
      objectives.setGlucoCapillaireTarget(json.getInt("gluco_capillaire_target"));
      objectives.setGlucoContinuTarget(json.getInt("gluco_continu_target"));
      // Keys must match the response exactly, including the treshold spelling, or getDouble throws
      // for a missing key.
      objectives.setHyperglycemiaThreshold((float) json.getDouble("hyperglycemia_treshold"));
      objectives.setHypoglycemiaThreshold((float) json.getDouble("hypoglycemia_treshold"));
      Objective postfoodGlucose = new Objective(0.0F, 0.0F, 3, null);
      postfoodGlucose.setHigh((float) json.getDouble("postfood_glucose_high"));
      postfoodGlucose.setLow((float) json.getDouble("postfood_glucose_low"));
      objectives.setPostfoodGlucose(postfoodGlucose);
      Objective prefoodGlucose = new Objective(0.0F, 0.0F, 3, null);
      prefoodGlucose.setHigh((float) json.getDouble("prefood_glucose_high"));
      prefoodGlucose.setLow((float) json.getDouble("prefood_glucose_low"));
      objectives.setPrefoodGlucose(prefoodGlucose);
      Objective presleepGlucose = new Objective(0.0F, 0.0F, 3, null);
      presleepGlucose.setHigh((float) json.getDouble("presleep_glucose_high"));
      presleepGlucose.setLow((float) json.getDouble("presleep_glucose_low"));
      objectives.setPresleepGlucose(presleepGlucose);
      Objective wakeupGlucose = new Objective(0.0F, 0.0F, 3, null);
      wakeupGlucose.setHigh((float) json.getDouble("wakeup_glucose_high"));
      wakeupGlucose.setLow((float) json.getDouble("wakeup_glucose_low"));
      objectives.setWakeupGlucose(wakeupGlucose);
      // The result is a new object on each call, so callers never share Objective instances
      // between parses.
      return objectives;
   }
}
