/*
 * Builds a Task describing a user from a user JSON object, and serves as the author parser for
 * comments and posts. Required keys are read with throwing getters. Nickname, position,
 * glycemia_rate and last_record_date may be JSON null, in which case they are set to empty or null
 * or are left unset. The diabetes type id is resolved against AppState, gender is delegated to
 * GenderParser, and parseUsers applies parseUser to each element in order.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.common.DiabetesType;
import com.fenbedex.fenbedex.common.Location2;
import com.fenbedex.fenbedex.profile.Task;

import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class UserParser2 {

  public static final UserParser2 instance = new UserParser2();
  public static final UserParser2 INSTANCE = instance;

  private UserParser2() {}

  /**
   * parseUser is static, unlike parseUsers, so the other parsers call it through the class without
   * the singleton.
   */
  @NotNull
  public static final Task parseUser(@NotNull JSONObject json) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    Task user = new Task();
    user.setId(json.getInt("id"));
    user.setName(json.getString("firstname"));
    user.setDescription(json.getString("lastname"));
    // A JSON null nickname becomes an empty string, so the tag is never null.
    user.setTag(json.isNull("nickname") ? "" : json.getString("nickname"));
    user.setLocation(json.getString("url_picture"));

    int diabTypeId = json.getInt("diabete_type_id");
    AppState dataManager = AppState.getInstance();
    Intrinsics.checkNotNullExpressionValue(dataManager, "AppState.getInstance()");
    ArrayList<DiabetesType> diabTypes = dataManager.getDiabTypes();
    Intrinsics.checkNotNullExpressionValue(diabTypes, "AppState.getInstance().diabTypes");
    // The id is resolved against the diabetes types AppState already holds, so the result
    // depends on that list's current contents.
    DiabetesType diabetesType = AppUtils.findDiabetesType(diabTypeId, diabTypes);
    user.setCategory(diabetesType);

    AppUtils appUtils = AppUtils.instance;
    Date birthDate = appUtils.parseIsoDate(json.getString("birth_date"));
    user.setStartDate(birthDate);
    // Position is set only when both coordinates are present. If either is null, setSeverity is
    // not called and the new Task keeps its initial value.
    if (!json.isNull("pos_lat") && !json.isNull("pos_long")) {
      user.setSeverity(new Location2(json.getDouble("pos_lat"), json.getDouble("pos_long")));
    }
    // Unlike position, the score is explicitly set to null when glycemia_rate is null, and
    // otherwise it is narrowed from double to float.
    user.setScore(json.isNull("glycemia_rate") ? null : (float) json.getDouble("glycemia_rate"));
    // With no last record date, setEndDate is never called.
    if (!json.isNull("last_record_date")) {
      String lastRecord = json.getString("last_record_date");
      Date recordDate = appUtils.parseIsoDate(lastRecord);
      user.setEndDate(recordDate);
    }
    user.setRecurrence(GenderParser.parseGender(json.getString("gender")));
    return user;
  }

  @NotNull
  public final ArrayList<Task> parseUsers(
      @NotNull JSONArray json) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    ArrayList<Task> users = new ArrayList<>();
    int length = json.length();

    for (int i = 0; i < length; ++i) {
      JSONObject jsonObject = json.getJSONObject(i);
      Intrinsics.checkNotNullExpressionValue(jsonObject, "json.getJSONObject(i)");
      users.add(parseUser(jsonObject));
    }

    return users;
  }
}
