/*
 * Serializable program holding a list of missions; Lombok adds setters for every field but getters
 * only for name, description, picture and mission.
 */
package com.fenbedex.fenbedex.program;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Program contenant des missions
 */
@Setter
@ToString
public class Programs implements Serializable {
    private int id;
    @Getter
    private String name;
    @Getter
    private String description;
    @Getter
    private String picture;
    private int controllerId;
    private Date updated;
    private Date started;
    private int key;
    private int userID;
    @Getter
    private ArrayList<Mission> mission;


    /**
     * Returns the same list as Lombok's getMission(), so changes made through it affect this
     * program.
     */
    public ArrayList<Mission> getMissions() {
        return mission;
    }
}
