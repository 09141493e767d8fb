/*
 * Builds chat message objects from JSON. A declared type string is mapped to a message type, then
 * switched to the file type when the body looks like a JSON document reference, and that final
 * type picks the message class and the key holding its payload. The list parser keeps input order
 * and puts a date-only header object before the first message of each day.
 */
package com.fenbedex.fenbedex.parsing;

import android.text.TextUtils;

import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.messaging.ImageMessage;
import com.fenbedex.fenbedex.messaging.FileMessage;
import com.fenbedex.fenbedex.messaging.Message2;
import com.fenbedex.fenbedex.messaging.TextMessage;
import com.fenbedex.fenbedex.messaging.VisioMessage;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatMessageParser {
    public static final ChatMessageParser instance = new ChatMessageParser();

    private ChatMessageParser() {
    }

    /**
     * Needs type, message, id, created_at, contact_id and sender in every entry, plus url for
     * visio; a missing key throws from its getter. A text entry whose body is a document object is
     * built as a file message.
     */
    public static final Message2 parseMessage(JSONObject bjson) throws Exception {
        Intrinsics.checkParameterIsNotNull(bjson, "json");
        Message2.MessageType msg_type = MessageTypeParser.instance.parseType(bjson.getString("type"));
        Message2.MessageType message_type = ChatMessageParser.instance.resolveMessageType(bjson.getString("message"), msg_type);
        Message2 message;
        switch (message_type) {
            case TEXT:
                message = new TextMessage();
                ((TextMessage) message).setMessage(bjson.getString("message"));
                break;
            case VISIO:
                message = new VisioMessage();
                ((VisioMessage) message).setVisioUrl(bjson.getString("url"));
                break;
            case FILE:
                message = new FileMessage();
                ((FileMessage) message).setFileUrl(bjson.getString("message"));
                break;
            // Any other resolved type throws.
            default:
                throw new NoWhenBranchMatchedException();
        }
        message.setType(message_type);
        message.setStatus(bjson.getInt("id"));
        message.setDate(AppUtils.instance.parseIsoDate(bjson.getString("created_at")));
        message.setId(bjson.getInt("contact_id"));
        message.setSender(SenderParser.instance.parseSender(bjson.getJSONObject("sender")));
        return message;
    }

    public static final ArrayList<Message2> parseMessages(JSONArray json) throws Exception {
        Intrinsics.checkParameterIsNotNull(json, "json");
        // The key holds month and day only, so the same calendar day in different years gives
        // equal keys.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
        ArrayList arrayList = new ArrayList();

        int n = json.length();
        // The first entry always gets a header. Only neighbouring entries are compared, so sorted
        // entries dated 0305, 0305, 0306 become header, msg, msg, header, msg.
        String previousDayKey = "";
        for (int i = 0; i < n; i++) {
            JSONObject jObj = json.getJSONObject(i);
            String dayKey;
            // A header entry is inserted whenever the day changes
            if (!TextUtils.equals(previousDayKey, dayKey = dateFormat.format(AppUtils.instance.parseIsoDate(jObj.getString("created_at"))))) {
                Message2 msgHeader = new ImageMessage();
                msgHeader.setDate(AppUtils.instance.parseIsoDate(jObj.getString("created_at")));
                arrayList.add(msgHeader);
                previousDayKey = dayKey;
            }
            Message2 msg = parseMessage(jObj);
            arrayList.add(msg);
        }
        return arrayList;
    }

    // A message holding a JSON object with a document url is treated as a file
    public final Message2.MessageType resolveMessageType(String message, Message2.MessageType type) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(type, "type");
        // An empty body makes substring throw. For a body such as {"type":1,"url_document":"a"},
        // the braces and both case-sensitive substrings match and FILE is returned whatever the
        // given type; plain text keeps the given type.
        String cS = message.substring(0, 1);
        if (cS.equals("{") && String.valueOf(message.charAt(message.length() - 1)).equals("}")) {
            if (StringsKt.contains((CharSequence) message, (CharSequence) "type", false) && StringsKt.contains((CharSequence) message, (CharSequence) "url_document", false))
                return Message2.MessageType.FILE;
        }
        return type;
    }
}
