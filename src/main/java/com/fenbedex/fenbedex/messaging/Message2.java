package com.fenbedex.fenbedex.messaging;

import java.io.Serializable;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Classe de base des messages
 */
@Getter @Setter
public class Message2 implements Serializable {

    public enum MessageType {
        TEXT, FILE, VISIO
    }

    private int id;
    /**
     * These fields are public but also get Lombok accessors; both paths reach the same value.
     */
    public Date date;
    public Sender sender ;

    // La valeur n'est pas conservée.
    public final void setStatus(int status) {}

    // La valeur n'est pas conservée.
    public final void setType(MessageType type) {}

}
