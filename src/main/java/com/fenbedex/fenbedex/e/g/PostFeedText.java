/*
 * Post subclass whose only payload is a nullable text, compared and hashed by that text alone.
 */
package com.fenbedex.fenbedex.e.g;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PostFeedText extends Post {
    private String text;

    public PostFeedText() {
        // Mask 1 sets the text to null.
        this(null, 1, null);
    }

    public PostFeedText(String text) {
        this.text = text;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public PostFeedText(String text, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : text);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PostFeedText) {
                // Inherited Post fields are not compared, and two posts with null text are equal
                // because areEqual treats two nulls as equal.
                if (Intrinsics.areEqual(this.text, ((PostFeedText) other).text)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String text = this.text;
        // A null text hashes to 0, which keeps the hash consistent with equals treating two nulls
        // as equal.
        return text != null ? text.hashCode() : 0;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "PostFeedText(text=" + this.text + ")";
    }

    /**
     * Alias of getText.
     */
    public final String getMessage() { return text; }
}
