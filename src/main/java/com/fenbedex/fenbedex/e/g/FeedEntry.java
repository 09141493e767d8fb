/*
 * Holds one serializable feed entry: a date, a Task as its content and a free text, each nullable
 * and mutable through setters. Callers build it either directly or through the mask constructor,
 * which nulls each argument whose bit is set.
 */
package com.fenbedex.fenbedex.e.g;

import com.fenbedex.fenbedex.profile.Task;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;
import java.util.Date;

public final class FeedEntry implements Serializable {
    private Task content;
    private Date date;
    private String text;

    public FeedEntry() {
        // Mask 7 sets bits 1, 2 and 4, so date, content and text all start null.
        this(null, null, null, 7, null);
    }

    public FeedEntry(Date date, Task content, String text) {
        this.date = date;
        this.content = content;
        this.text = text;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public FeedEntry(Date date, Task task, String text, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : date, (mask & 2) != 0 ? null : task, (mask & 4) != 0 ? null : text);
    }

    public final String getText() {
        return text;
    }

    public final Date getDate() {
        return date;
    }

    public final Task getContent() {
        return content;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setContent(Task task) {
        this.content = task;
    }

    /**
     * Reads the same field as getContent, so setContent also changes what this returns.
     */
    public final Task getUser() { return content; }
}
