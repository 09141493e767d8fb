/*
 * Value record of four averages (one float, three ints) and a friend flag. All five fields take
 * part in equals and hashCode, and each can be changed through its setter, so an instance changed
 * while it is stored in a hash set or used as a map key is no longer found under its old hash.
 */
package com.fenbedex.fenbedex.profile;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FriendDetails {
    private int avgActivityMinutes;
    private int avgCarbs;
    private float avgGlycemia;
    private int avgInjection;
    private boolean friend;

    public FriendDetails() {
        // Mask 31 covers all five bits, giving 0.0f, three zeros and false.
        this(0.0f, 0, 0, 0, false, 31, null);
    }

    public FriendDetails(float avgGlycemia, int avgInjection, int avgCarbs, int avgActivityMinutes, boolean friend) {
        this.avgGlycemia = avgGlycemia;
        this.avgInjection = avgInjection;
        this.avgCarbs = avgCarbs;
        this.avgActivityMinutes = avgActivityMinutes;
        this.friend = friend;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public FriendDetails(float avgGlycemia, int avgInjection, int avgCarbs, int avgActivityMinutes, boolean friend, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0.0f : avgGlycemia, (mask & 2) != 0 ? 0 : avgInjection, (mask & 4) != 0 ? 0 : avgCarbs, (mask & 8) != 0 ? 0 : avgActivityMinutes, (mask & 16) != 0 ? false : friend);
    }

    public final int getAvgActivityMinutes() {
        return this.avgActivityMinutes;
    }

    public final int getAvgCarbs() {
        return this.avgCarbs;
    }

    public final float getAvgGlycemia() {
        return this.avgGlycemia;
    }

    public final int getAvgInjection() {
        return this.avgInjection;
    }

    public final boolean isFriend() {
        return this.friend;
    }

    public final void setAvgActivityMinutes(int avgActivityMinutes) {
        this.avgActivityMinutes = avgActivityMinutes;
    }

    public final void setAvgCarbs(int avgCarbs) {
        this.avgCarbs = avgCarbs;
    }

    public final void setAvgGlycemia(float avgGlycemia) {
        this.avgGlycemia = avgGlycemia;
    }

    public final void setAvgInjection(int avgInjection) {
        this.avgInjection = avgInjection;
    }

    public final void setFriend(boolean friend) {
        this.friend = friend;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FriendDetails) {
                FriendDetails friendDetails = (FriendDetails) other;
                // Fields are checked in turn and the first mismatch returns false; the float uses
                // Float.compare, so NaN equals NaN while 0.0f and -0.0f differ.
                if (Float.compare(this.avgGlycemia, friendDetails.avgGlycemia) == 0) {
                    if (this.avgInjection == friendDetails.avgInjection) {
                        if (this.avgCarbs == friendDetails.avgCarbs) {
                            if (this.avgActivityMinutes == friendDetails.avgActivityMinutes) {
                                if (this.friend == friendDetails.friend) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field folds in with multiplier 31. For glycemia 0.0f, injection 1, carbs 2, minutes
        // 3 and friend true: 1, then 1 * 31 + 2 = 33, 33 * 31 + 3 = 1026, 1026 * 31 = 31806, plus
        // 1 gives 31807.
        int result = ((((((Float.floatToIntBits(this.avgGlycemia) * 31) + this.avgInjection) * 31) + this.avgCarbs) * 31) + this.avgActivityMinutes) * 31;
        int friendHash = this.friend ? 1 : 0;
        return result + friendHash;
    }

    @Override
    public String toString() {
        // The printed labels are not the field names: the class shows as DetailsFriend and each
        // average carries a Last15Days suffix, so searches in printed output must use these
        // labels.
        return "DetailsFriend(avgGlycemiaLast15Days=" + this.avgGlycemia + ", avgInjectionLast15Days=" + this.avgInjection + ", avgCarbsLast15Days=" + this.avgCarbs + ", avgActivityMinutesLast15Days=" + this.avgActivityMinutes + ", isFriend=" + this.friend + ")";
    }
}
