/*
 * Serializable data holder for a club, with Lombok generating accessors, both constructors,
 * toString, equals and hashCode. The members and posts lists get no accessors, so only the
 * all-arguments constructor fills them, yet they still count in equality and toString.
 */
package com.fenbedex.fenbedex.club;

import com.fenbedex.fenbedex.e.g.Post;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.profile.Task;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public final class Club implements Serializable {
    private int id;
    private String name;
    private String description;
    private String country;
    private ArrayList<AppState.ClubType> categories;
    private String city;
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private ArrayList<Task> members;
    private String logoUrl;
    private String coverPhotoUrl;
    /**
     * Lombok names the accessors of a boolean field starting with "is" isMine() and setMine(),
     * dropping that prefix; the same holds for isAlreadyJoined.
     */
    private boolean isMine;
    private int nbrMembers;
    private boolean isAlreadyJoined;
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private ArrayList<Post> posts;

}
