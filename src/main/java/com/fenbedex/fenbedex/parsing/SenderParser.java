/*
 * Builds a Sender from a JSON object holding id, lastname, firstname and url_picture; a null
 * object fails at checkNotNull before any field is read, and a missing key throws from its getter.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.messaging.Sender;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SenderParser {
    public static final SenderParser instance = new SenderParser();

    private SenderParser() {
    }

    public final Sender parseSender(JSONObject json) throws Exception {
        Sender sender = new Sender();

        Intrinsics.checkNotNull(json);
        sender.setId(json.getInt("id"));
        sender.setLastname(json.getString("lastname"));
        sender.setFirstname(json.getString("firstname"));
        sender.setUrlPicture(json.getString("url_picture"));

        return sender;
    }
}
