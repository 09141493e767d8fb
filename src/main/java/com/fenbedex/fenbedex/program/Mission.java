/*
 * Serializable mission belonging to a program, with Lombok getters for every field and setters for
 * all but date.
 */
package com.fenbedex.fenbedex.program;

import java.io.Serializable;
import java.util.Date;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Mission associé au program
 */
@Getter
@Setter
@ToString
public class Mission implements Serializable {
    private int id;
    private String name;
    private String url;
    private String picture;
    private String description;
    /**
     * No setter or constructor fills date, so the generated methods leave it null.
     */
    @Setter(AccessLevel.NONE)
    private Date date;
}
