/*
 * Builds Conversation objects from server JSON; parseList applies parse to each array element in
 * order. Only the last message and its date may be absent, and every other field is required.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.messaging.Conversation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConversationParser {

   public static final ConversationParser INSTANCE = new ConversationParser();

   private ConversationParser() {
   }

   public final Conversation parse(JSONObject json) throws Exception {
      Conversation conversation = new Conversation();
      conversation.setId(json.getInt("id"));
      conversation.setLastname(json.getString("lastname"));
      conversation.setFirstname(json.getString("firstname"));
      conversation.setUrlPicture(json.getString("url_picture"));
      // The null fallback leaves the last message null when the key is missing.
      conversation.setLastMessage(json.optString("last_message", (String)null));
      // isNull is true for both a missing key and an explicit null, so the date setter only runs
      // when a date is present.
      if (!json.isNull("last_message_created_at")) {
         conversation.setLastMessageDate(AppUtils.instance.parseIsoDate(json.getString("last_message_created_at")));
      }

      conversation.setHasNewMessage(json.getBoolean("has_new_message"));
      return conversation;
   }

   /**
    * An empty array gives an empty list; a malformed element throws and the conversations parsed
    * so far are lost.
    */
   public final ArrayList<Conversation> parseList(JSONArray json) throws Exception {
      ArrayList<Conversation> conversations = new ArrayList<>();
      int i = 0;

      for(int length = json.length(); i < length; ++i) {
         JSONObject item = json.getJSONObject(i);
         Conversation conversation = this.parse(item);
         conversations.add(conversation);
      }

      return conversations;
   }
}
