/*
 * Post subclass holding an image URL and a caption text, both nullable, with equals and hashCode
 * built from just those two strings.
 */
package com.fenbedex.fenbedex.e.g;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PostFeedImage extends Post {
    private String imageUrl;
    private String text;

    public PostFeedImage() {
        // Mask 3 covers both bits, so imageUrl and text start null.
        this(null, null, 3, null);
    }

    public PostFeedImage(String imageUrl, String text) {
        this.imageUrl = imageUrl;
        this.text = text;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public PostFeedImage(String imageUrl, String text, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : imageUrl, (mask & 2) != 0 ? null : text);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PostFeedImage) {
                PostFeedImage postFeedImage = (PostFeedImage) other;
                // Intrinsics.areEqual counts two nulls as equal, and the inherited Post fields are
                // not compared.
                if (Intrinsics.areEqual(this.imageUrl, postFeedImage.imageUrl) && Intrinsics.areEqual(this.text, postFeedImage.text)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String url = this.imageUrl;
        int textHash = 0;
        // Nulls hash as 0, so imageUrl null and text "a" give 0 * 31 + 97 = 97; because the URL is
        // multiplied by 31, swapping the two strings generally changes the hash.
        int result = (url != null ? url.hashCode() : 0) * 31;
        String text = this.text;
        if (text != null) {
            textHash = text.hashCode();
        }
        return result + textHash;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public String toString() {
        return "PostFeedImage(imageURL=" + this.imageUrl + ", text=" + this.text + ")";
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Alias of getText, reading the same field.
     */
    public final String getMessage() { return text; }
}
