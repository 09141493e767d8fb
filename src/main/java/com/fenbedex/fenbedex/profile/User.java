/*
 * Groups what is kept for one user: a UserProfile, an optional list of Club entries, the
 * UserCustom switches, and two settings strings, pumpSetting and injectionRange, which default to
 * "{}". The constructor and setters reject null for everything except clubs. The short accessors
 * that reach into profile and custom can therefore call through without a null check. Several
 * accessors return the same field, or the User itself, under different names, and equals and
 * hashCode cover all five fields.
 */
package com.fenbedex.fenbedex.profile;

import com.fenbedex.fenbedex.club.Club;
import com.fenbedex.fenbedex.manager.AppState;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class User {

    private UserProfile profile;


    /**
     * The only field allowed to be null: neither constructor nor setClubs checks it, and its
     * default is null rather than an empty list.
     */
    private ArrayList<Club> clubs;

    private UserCustom custom;

    private String pumpSetting;
    private String injectionRange;

    public final UserCustom getCustom() {
        return this.custom;
    }

    public final void setCustom(UserCustom custom) {
        // checkNotNullParameter throws on null and names the parameter "<set-?>" in its message.
        // The same check guards setInjectionRange, setProfile and setPumpSetting.
        Intrinsics.checkNotNullParameter(custom, "<set-?>");
        this.custom = custom;
    }

    public final String getInjectionRange() {
        return this.injectionRange;
    }

    public final void setInjectionRange(String injectionRange) {
        Intrinsics.checkNotNullParameter(injectionRange, "<set-?>");
        this.injectionRange = injectionRange;
    }

    public final UserProfile getProfile() {
        return this.profile;
    }

    public final UserProfile getUserProfile() { return profile; }
    public final UserProfile getUser() { return profile; }
    public final UserCustom getUserCustom() { return custom; }
    public final UserCustom getDashboardSettings() { return custom; }
    /**
     * Returns the injectionRange string, the same value that getInjectionRange gives.
     */
    public final String getJson() { return injectionRange; }

    /** The user's unit and display settings, read through the user. */
    public final User getSettings() { return this; }
    public final User getUnitSettings() { return this; }
    public final User getGlucoseSettings() { return this; }
    /**
     * profile cannot be null once the constructor has run, so this and the accessors below rely
     * only on what UserProfile returns.
     */
    public final AppState.GlucoseUnit getGlucoseUnit() { return profile.getBloodGlucoseUnit(); }
    public final AppState.GlucoseUnit getUnit() { return profile.getBloodGlucoseUnit(); }
    public final AppState.CarbUnit getCarbUnit() { return profile.getCarbsUnit(); }
    public final String getWeightUnit() { return profile.getWeightUnit(); }
    public final boolean isSocialEnabled() { return custom.getHasSocial(); }

    public final void setProfile(UserProfile profile) {
        Intrinsics.checkNotNullParameter(profile, "<set-?>");
        this.profile = profile;
    }

    public final String getPumpSetting() {
        return this.pumpSetting;
    }

    public final void setPumpSetting(String pumpSetting) {
        Intrinsics.checkNotNullParameter(pumpSetting, "<set-?>");
        this.pumpSetting = pumpSetting;
    }

    /**
     * Mask 31 is binary 11111, one bit per argument, so all five arguments are defaulted: a fresh
     * UserProfile, null clubs, a new UserCustom, and "{}" for both strings.
     */
    public User() {
        this(null, null, null, null, null, 31, null);
    }

    public User(UserProfile profile, ArrayList<Club> clubs, UserCustom custom, String pumpSetting, String injectionRange) {
        Intrinsics.checkNotNullParameter(profile, "profile");
        Intrinsics.checkNotNullParameter(custom, "custom");
        Intrinsics.checkNotNullParameter(pumpSetting, "pumpSetting");
        Intrinsics.checkNotNullParameter(injectionRange, "injectionRange");
        this.profile = profile;
        this.clubs = clubs;
        this.custom = custom;
        this.pumpSetting = pumpSetting;
        this.injectionRange = injectionRange;
    }

    // Every bit set in defaultsMask replaces the matching argument with its default value.
    public User(UserProfile profile, ArrayList clubs, UserCustom custom, String pumpSetting, String injectionRange, int defaultsMask, DefaultConstructorMarker marker) {
        // Default objects are built anew on each call, so two users made this way never share a
        // UserProfile or UserCustom instance. The result still passes through the checking
        // constructor. For example, mask 0x18 keeps the given profile, clubs and custom but sets
        // pumpSetting and injectionRange to "{}".
        this((defaultsMask & 1) != 0
                ? new UserProfile(0, null, null, null, null, null, null, 0, null, null, null, null, 0, null, null, false,
                false, null, null, null, null, false, 0.0F, null, null, false, false, null, null, null, 1073741823, null)
                : profile,
                (defaultsMask & 2) != 0 ? null : clubs, (defaultsMask & 4) != 0 ? new UserCustom() : custom,
                (defaultsMask & 8) != 0 ? "{}" : pumpSetting, (defaultsMask & 0x10) != 0 ? "{}" : injectionRange);
    }


    public final void setClubs(ArrayList<Club> clubs) {
        this.clubs = clubs;
    }

    @Override
    public int hashCode() {
        UserProfile profileValue = this.profile;
        int result = (profileValue != null ? profileValue.hashCode() : 0) * 31;
        ArrayList<Club> clubList = this.clubs;
        result = (result + (clubList != null ? clubList.hashCode() : 0)) * 31;
        UserCustom customValue = this.custom;
        result = (result + (customValue != null ? customValue.hashCode() : 0)) * 31;
        String text = this.pumpSetting;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.injectionRange;
        return result + (text != null ? text.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        // UserCustom inherits Object.equals, so unless a subclass overrides it the custom check
        // passes only for the very same instance. Two users each given their own new UserCustom()
        // are unequal even when every switch matches.
        return this != other ? (other instanceof User ? Intrinsics.areEqual(this.profile, ((User)other).profile) && Intrinsics.areEqual(this.clubs, ((User)other).clubs) && Intrinsics.areEqual(this.custom, ((User)other).custom) && Intrinsics.areEqual(this.pumpSetting, ((User)other).pumpSetting) && Intrinsics.areEqual(this.injectionRange, ((User)other).injectionRange) : false) : true;
    }


    public String toString() {
        return "User(profile=" + this.profile + ", clubs=" + this.clubs + ", custom=" + this.custom + ", pumpSetting=" + this.pumpSetting + ", injectionRange=" + this.injectionRange + ")";
    }


}
