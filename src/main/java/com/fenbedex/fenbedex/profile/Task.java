/*
 * Serializable record that keeps six values: an int id, name, description, tag, location and an
 * int priority. Its constructors take twelve arguments, and the dates, category, severity, score
 * and recurrence arguments are not kept in any field. Several getters are aliases, so one field
 * can be read under more than one name: name as getFirstName, description as getLastName, tag as
 * getNickname and getUsername, and location as getPictureUrl and getAvatarUrl.
 */
package com.fenbedex.fenbedex.profile;

import com.fenbedex.fenbedex.manager.AppState.Gender;
import com.fenbedex.fenbedex.common.DiabetesType;
import com.fenbedex.fenbedex.common.Location2;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;
import java.util.Date;

public final class Task implements Serializable {
    private String description;
    private int id;
    private String location;
    private String name;
    private int priority;
    private String tag;

    public Task() {
        // Mask 4095 is 2^12 - 1, one bit per argument, so every argument is replaced: id and
        // priority become 0 and the rest null.
        this(0, null, null, null, null, null, null, null, null, null, null, 0, 4095, null);
    }

    /**
     * No argument is checked, so any string field may be null and id and priority may be any int.
     */
    public Task(int id, String name, String description, String tag, Date startDate, DiabetesType category, String location, Location2 severity, Float score, Date endDate, Gender recurrence, int priority) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.tag = tag;
        this.location = location;
        this.priority = priority;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public Task(int id, String name, String description, String tag, Date startDate, DiabetesType category, String location, Location2 severity, Float score, Date endDate, Gender recurrence, int priority, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2049 (bits 1 and 2048) resets id and priority to 0 and keeps the other
        // arguments as passed.
        this((mask & 1) != 0 ? 0 : id, (mask & 2) != 0 ? null : name, (mask & 4) != 0 ? null : description, (mask & 8) != 0 ? null : tag, (mask & 16) != 0 ? null : startDate, (mask & 32) != 0 ? null : category, (mask & 64) != 0 ? null : location, (mask & 128) != 0 ? null : severity, (mask & 256) != 0 ? null : score, (mask & 512) != 0 ? null : endDate, (mask & 1024) != 0 ? null : recurrence, (mask & 2048) != 0 ? 0 : priority);
    }

    public final String getName() {
        return this.name;
    }

    public final int getId() {
        return this.id;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getLocation() {
        return this.location;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setCategory(DiabetesType diabetesType) {
    }

    public final void setEndDate(Date date) {
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setRecurrence(Gender gender) {
    }

    public final void setScore(Float score) {
    }

    public final void setSeverity(Location2 location2) {
    }

    public final void setStartDate(Date date) {
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Aliases only: setName changes getFirstName, setDescription changes getLastName, and setTag
     * changes both getNickname and getUsername.
     */
    public final String getFirstName() { return name; }
    public final String getLastName() { return description; }
    public final String getNickname() { return tag; }
    public final String getUsername() { return tag; }
    /**
     * setLocation changes both getPictureUrl and getAvatarUrl.
     */
    public final String getPictureUrl() { return location; }
    public final String getAvatarUrl() { return location; }
}
