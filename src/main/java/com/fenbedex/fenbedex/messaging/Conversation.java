/*
 * Serializable summary of one conversation: the other person's names and picture, the last message
 * with its date, and an unread flag.
 */
package com.fenbedex.fenbedex.messaging;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Classe conversation
 */
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public final class Conversation implements Serializable {


    private int id;
    private String lastname;
    private String firstname;
    private String urlPicture;
    private String lastMessage;
    private Date lastMessageDate;
    private boolean hasNewMessage;


    /**
     * Returns whether the conversation has a new message
     *
     * @return boolean
     */
    public final boolean isNewMessage() {
        // Lombok names the getter of the boolean hasNewMessage isHasNewMessage(), so this and
        // hasNewMessage() read the same flag.
        return isHasNewMessage();
    }



    public final boolean hasNewMessage() {
        return hasNewMessage;
    }
}
