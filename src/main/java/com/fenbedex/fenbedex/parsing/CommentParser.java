/*
 * Builds FeedEntry comment objects from JSON. Each comment gets its created_at timestamp, its
 * author parsed by UserParser2 into a Task, and its message text. parseComments parses every array
 * element in order and then sorts the list with CommentDateComparator, so callers receive comments
 * oldest first whatever order the array had.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.e.g.FeedEntry;
import com.fenbedex.fenbedex.profile.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CommentParser {

  public static final CommentParser instance = new CommentParser();
  /**
   * Both names refer to the same object, so callers may use either one.
   */
  public static final CommentParser INSTANCE = instance;

  private CommentParser() {}

  @NotNull
  public final FeedEntry parseComment(
      @NotNull JSONObject json) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    FeedEntry feedEntry = new FeedEntry();
    Date date = AppUtils.instance.parseIsoDate(json.getString("created_at"));
    feedEntry.setDate(date);
    JSONObject jsonObject = json.getJSONObject("user");
    Intrinsics.checkNotNullExpressionValue(jsonObject, "json.getJSONObject(\"user\")");
    Task user = UserParser2.parseUser(jsonObject);
    feedEntry.setContent(user);
    String message = json.getString("message");
    feedEntry.setText(message);
    return feedEntry;
  }

  @NotNull
  public final ArrayList<FeedEntry> parseComments(
      @NotNull JSONArray json) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    ArrayList<FeedEntry> commentsList = new ArrayList<>();
    int length = json.length();

    for (int i = 0; i < length; ++i) {
      JSONObject jsonObject = json.getJSONObject(i);
      Intrinsics.checkNotNullExpressionValue(jsonObject, "json.getJSONObject(i)");
      commentsList.add(parseComment(jsonObject));
    }

    // Sorting runs only after every element has parsed, so an exception on any element discards
    // the whole list. Collections.sort is stable, so comments with equal dates keep their array
    // order.
    Collections.sort(commentsList, CommentDateComparator.instance);
    return commentsList;
  }
}
