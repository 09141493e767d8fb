/*
 * Turns feed post JSON into a Post subclass chosen by the type key (picture, text or glycemia),
 * then fills the fields every post shares, including the author parsed by UserParser2. parsePosts
 * parses each element and sorts the result newest first with PostDateComparator, so the returned
 * order follows creation date rather than array order. An unknown type or any missing required key
 * throws and abandons the whole batch.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.e.g.PostFeedGlucose;
import com.fenbedex.fenbedex.e.g.PostFeedImage;
import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.e.g.PostFeedText;
import com.fenbedex.fenbedex.profile.Task;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PostFeedParser {

  public static final PostFeedParser instance = new PostFeedParser();
  public static final PostFeedParser INSTANCE = instance;

  private PostFeedParser() {}

  // parse one feed post
  @NotNull
  public final Post parsePost(
      @NotNull JSONObject json) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    Post feedEntry;
    String type = json.getString("type");
    if (type != null) {
      // A switch on a null string would throw NullPointerException, which is why the null case is
      // handled separately and ends in the same exception as an unknown type.
      switch (type) {
        case "picture":
          feedEntry = new PostFeedImage();
          ((PostFeedImage) feedEntry).setImageUrl(json.getString("picture_url"));
          // Picture posts may have no caption, and a JSON null message is stored as null text.
          // Text posts require a message and throw without one.
          String message = json.isNull("message") ? null : json.getString("message");
          ((PostFeedImage) feedEntry).setText(message);
          break;
        case "text":
          feedEntry = new PostFeedText();
          ((PostFeedText) feedEntry).setText(json.getString("message"));
          break;
        case "glycemia":
          feedEntry = new PostFeedGlucose();
          ((PostFeedGlucose) feedEntry).setGlucose((float) json.getDouble("glycemia"));
          break;
        default:
          throw new Exception("ParserPostFeed UNKNOWN TYPE");
      }
    } else {
      throw new Exception("ParserPostFeed UNKNOWN TYPE");
    }

    // The post id is stored as the order value.
    feedEntry.setOrder(json.getInt("id"));
    feedEntry.setDate(AppUtils.instance.parseIsoDate(json.getString("created_at")));
    feedEntry.setVisible(json.getBoolean("is_already_liked"));
    feedEntry.setComments(json.getInt("nb_likes"));
    feedEntry.setLikes(json.getInt("nb_comments"));
    JSONObject jsonObject = json.getJSONObject("user");
    Intrinsics.checkNotNullExpressionValue(jsonObject, "json.getJSONObject(\"user\")");
    // Posts and comments share UserParser2, so its field mapping applies to post authors too,
    // including its dependence on the diabetes types held in AppState.
    Task user = UserParser2.parseUser(jsonObject);
    feedEntry.setContent(user);
    return feedEntry;
  }


  @NotNull
  public final ArrayList<Post>
  parsePosts(@NotNull JSONArray json) throws Exception {
    Intrinsics.checkNotNullParameter(json, "json");
    ArrayList<Post> feed = new ArrayList<>();
    int length = json.length();

    for (int i = 0; i < length; ++i) {
      JSONObject jsonObject = json.getJSONObject(i);
      Intrinsics.checkNotNullExpressionValue(jsonObject, "json.getJSONObject(i)");
      feed.add(parsePost(jsonObject));
    }

    // sortWith is stable, so posts with equal dates keep their array order.
    CollectionsKt.sortWith(feed, PostDateComparator.instance);
    return feed;
  }
}
