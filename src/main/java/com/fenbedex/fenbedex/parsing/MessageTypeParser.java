/*
 * Resolves a message type string to the Message2.MessageType constant whose toString() equals it,
 * scanning values() in declaration order so the first match wins; no match throws with the
 * offending string in the message.
 */
package com.fenbedex.fenbedex.parsing;

import com.fenbedex.fenbedex.messaging.Message2;
import kotlin.jvm.internal.Intrinsics;

public final class MessageTypeParser {
    public static final MessageTypeParser instance = new MessageTypeParser();

    private MessageTypeParser() {
    }

    public final Message2.MessageType parseType(String type) throws Exception {
        Intrinsics.checkParameterIsNotNull(type, "type");
        for (Message2.MessageType msgType : Message2.MessageType.values()) {
            if (Intrinsics.areEqual(msgType.toString(), type))
                return msgType;
        }
        throw new Exception("Unknown Conversation Message TYPE " + type);
    }
}
