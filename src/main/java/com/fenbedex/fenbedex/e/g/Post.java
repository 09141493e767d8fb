/*
 * Base serializable post record carrying visibility, date, order, like and comment counts and a
 * Task as content; PostFeedText, PostFeedImage and PostFeedGlucose extend it with their own
 * payload. The class declares no constructor, so all fields start at Java defaults (false, null,
 * 0), and setters change them one at a time.
 */
package com.fenbedex.fenbedex.e.g;

import com.fenbedex.fenbedex.profile.Task;

import java.io.Serializable;
import java.util.Date;

public class Post implements Serializable {
    private boolean visible;
    private Date date;
    private int order;
    private int likes;
    private int comments;
    private Task content;

    public final Date getDate() {
        return date;
    }

    public final int getOrder() {
        return order;
    }

    public final int getLikes() {
        return likes;
    }

    public final int getComments() {
        return comments;
    }

    public final Task getContent() {
        return content;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final void setOrder(int order) {
        this.order = order;
    }

    public final void setLikes(int likes) {
        this.likes = likes;
    }

    public final void setComments(int comments) {
        this.comments = comments;
    }

    public final void setContent(Task task) {
        this.content = task;
    }

    /**
     * Both are aliases: getAuthor reads content and getId reads order, so setOrder also changes
     * the id reported.
     */
    public final Task getAuthor() { return content; }
    public final int getId() { return order; }
}
