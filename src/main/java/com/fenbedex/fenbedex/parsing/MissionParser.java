/*
 * Reads JSON mission entries into Mission objects, one per array element and in array order.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.program.Mission;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MissionParser {
    public static final MissionParser instance = new MissionParser();

    private MissionParser() {
    }

    public final Mission parseMission(JSONObject json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        Mission mission = new Mission();

        // The mission id comes from user_mission_id, not a plain id key. All five keys are
        // required; a missing one throws from its getter, and in parseMissions that aborts the
        // whole list.
        mission.setId(json.getInt("user_mission_id"));
        mission.setName(json.getString("name"));
        mission.setDescription(json.getString("description"));
        mission.setPicture(json.getString("picture"));
        mission.setUrl(json.getString("url"));

        return mission;
    }

    public final ArrayList<Mission> parseMissions(JSONArray json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        ArrayList arrayList = new ArrayList();

        int n = json.length();
        for (int i = 0; i < n; i++) {
            arrayList.add(parseMission(json.getJSONObject(i)));
        }

        return arrayList;
    }
}
