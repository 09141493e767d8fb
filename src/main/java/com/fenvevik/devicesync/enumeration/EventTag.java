package com.fenvevik.devicesync.enumeration;

import java.util.ArrayList;

/**
 * Enum for tags that can be associated with a blood test.
 */
public enum EventTag {
    /**
     * 0xff is never merged into a bitmask. NO_TAG corresponds to an encoded byte of 0 in both
     * fromBitmask and toBitmask.
     */
    NO_TAG(0, (byte) 0xff),

    /**
     * Carbohydrates event.
     */
    CARBS(1, (byte) 0x01),

    /**
     * Stress event.
     */
    STRESS(2, (byte) 0x02),

    /**
     * Illness event.
     */
    ILLNESS(3, (byte) 0x04),

    /**
     * Medicine event.
     */
    MEDICINE(4, (byte) 0x08),

    /**
     * Exercise event.
     */
    EXERCISE(5, (byte) 0x10),

    /**
     * Mood event.
     */
    MOOD(6, (byte) 0x20),

    /**
     * Glucose event.
     */
    GLUCOSE(7, (byte) 0x40),

    /**
     * Insulin event.
     */
    INSULIN(8, (byte) 0x80);

    /**
     * One bit per tag, so any combination of the eight tags fits in a single byte.
     */
    private byte bitmask;

    EventTag(int index, byte bitmask) {
        this.bitmask = bitmask;
    }

    /**
     * Converts EventTags to a display string.
     *
     * @param tags tags that should be in display string.
     * @return tags in one display string.
     */
    public static String toDisplayString(ArrayList<EventTag> tags) {
        StringBuilder tagDisplay = new StringBuilder(50);
        // NO_TAG overrides every other tag in the list. An empty list also displays "NO_TAG".
        if (tags.isEmpty() || tags.contains(NO_TAG)) {
            tagDisplay.append(NO_TAG.name());
        } else {
            // Output follows declaration order, not list order, and duplicates appear once. For
            // example, [MOOD, CARBS, MOOD] gives "CARBS, MOOD".
            for (EventTag tag : EventTag.values()) {
                if (tag != NO_TAG && tags.contains(tag)) {
                    tagDisplay.append(tagDisplay.length() == 0 ? tag.name() : (", " + tag.name()));
                }
            }
        }

        return tagDisplay.toString();
    }

    /**
     * Creates a list of EventTags from an encoded bitmask.
     *
     * @param bitmask is a byte in the format of a bitmask.
     * @return List of event tags from the bitmask.
     */
    public static ArrayList<EventTag> fromBitmask(byte bitmask) {
        ArrayList<EventTag> tags = new ArrayList<>();
        // NO_TAG is declared first, so a zero byte returns exactly [NO_TAG]. Otherwise 0x05 gives
        // [CARBS, ILLNESS]. For INSULIN, 0x80 sign-extends on both sides of the comparison, so it
        // still matches.
        for (EventTag tag : EventTag.values()) {
            if (tag == NO_TAG && bitmask == 0) {
                tags.add(tag);
                break;
            } else if (tag != NO_TAG && (bitmask & tag.bitmask) == tag.bitmask) {
                tags.add(tag);
            }
        }

        return tags;
    }

    /**
     * Creates a bitmask out of event tags.
     *
     * @param tags tags to be encoded in the bitmask.
     * @return bitmask containing all the encoded event tags.
     */
    public static byte toBitmask(ArrayList<EventTag> tags) {
        // An empty list, or one holding only NO_TAG, encodes to 0, which fromBitmask decodes as
        // [NO_TAG]. [CARBS, ILLNESS] encodes to 0x05.
        byte bitmask = 0;
        for (EventTag tag : EventTag.values()) {
            // Skip the case where the tag is NO_TAG as this value is represented
            // by a byte with all bit set that will fail the bitwise operation.
            if (tag != NO_TAG && tags.contains(tag)) {
                bitmask |= tag.bitmask;
            }
        }

        return bitmask;
    }
}
