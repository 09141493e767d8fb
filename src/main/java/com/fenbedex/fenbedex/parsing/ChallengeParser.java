/*
 * Turns a challenge JSON object, or an array of them, into Programs objects. Scalar fields are
 * copied directly, the update and start timestamps are parsed through AppUtils.parseIsoDate, and
 * the nested missions array is handed to MissionParser. parseChallenges walks the array in index
 * order and calls parseChallenge on each element, so the output keeps the input order. Every field
 * is read with the throwing org.json getters, so a missing or mistyped key aborts the whole parse
 * with an exception rather than producing a partly filled Programs.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.program.Programs;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ChallengeParser {

  public static final ChallengeParser instance = new ChallengeParser();

  private ChallengeParser() {
  }

  @NotNull
  public final Programs parseChallenge(@NotNull JSONObject json) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    Programs program = new Programs();
    program.setId(json.getInt("id"));
    program.setName(json.getString("name"));
    program.setDescription(json.getString("description"));
    program.setPicture(json.getString("picture"));
    program.setControllerId(json.getInt("controller_id"));
    AppUtils appUtils = AppUtils.instance;
    // The two timestamps come from different keys, updated_at and start_at, and both must be
    // present as strings because getString throws on a missing key.
    program.setUpdated(appUtils.parseIsoDate(json.getString("updated_at")));
    program.setStarted(appUtils.parseIsoDate(json.getString("start_at")));
    program.setKey(json.getInt("key"));
    program.setUserID(json.getInt("user_id"));
    MissionParser missionParser = MissionParser.instance;
    JSONArray jsonArray = json.getJSONArray("missions");
    Intrinsics.checkNotNullExpressionValue(jsonArray, "json.getJSONArray(\"missions\")");
    ArrayList missionsArray = missionParser.parseMissions(jsonArray);
    program.setMission(missionsArray);
    return program;
  }

  @NotNull
  public final ArrayList<Programs> parseChallenges(@NotNull JSONArray json) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    ArrayList<Programs> programs = new ArrayList<>();
    int length = json.length();

    for (int i = 0; i < length; ++i) {
      // Going through the shared singleton gives the same result as calling on this, since the
      // private constructor leaves instance as the only object of this class.
      ChallengeParser parser = ChallengeParser.instance;
      JSONObject jsonObject = json.getJSONObject(i);
      Intrinsics.checkNotNullExpressionValue(jsonObject, "json.getJSONObject(i)");
      Programs program = parser.parseChallenge(jsonObject);
      programs.add(program);
    }

    return programs;
  }
}
