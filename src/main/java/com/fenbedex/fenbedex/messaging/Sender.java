/*
 * Serializable author of a message; the four extra getters return the same fields as Lombok's
 * getters under other names, such as getUserId() for getId().
 */
package com.fenbedex.fenbedex.messaging;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * Expéditeur d'un message
 */

@Getter
@Setter
public final class Sender implements Serializable {

    private int id;
    private String lastname;
    private String firstname;
    private String urlPicture;


    public int getUserId() { return id; }
    public String getFirstName() { return firstname; }
    public String getLastName() { return lastname; }
    public String getAvatarUrl() { return urlPicture; }
}
