/*
 * Holds fourteen on/off switches, read and written through get/set pairs, with a group of
 * is-prefixed aliases at the end. Every switch starts true except showLogBook, which starts false.
 * With no explicit constructor, new UserCustom() always yields exactly that state. The class
 * declares no equals or hashCode, so instances compare by identity.
 */
package com.fenbedex.fenbedex.profile;

import java.io.Serializable;

/**
 * Java serialization derives this class's serial version from its members. Adding, removing or
 * renaming a switch therefore makes copies serialized earlier fail to read back.
 */
public  class UserCustom implements Serializable {
    private boolean hasGlycemiaChart = true;
    private boolean hasInsulinCarbs = true;

    private boolean hasAverageGlycemia = true;
    private boolean hasSteps = true;
    private boolean hasWeight = true;
    /**
     * Has no initializer, so it takes Java's default of false, the only switch that starts off.
     */
    private boolean showLogBook;
    private boolean hasTrends = true;
    /**
     * Switches named isUsing keep that prefix in their accessors, as getIsUsingFastInsulin and
     * setIsUsingFastInsulin, unlike the has switches.
     */
    private boolean isUsingFastInsulin = true;

    private boolean isUsingSlowInsulin = true;

    private boolean isUsingNotes = true;

    private boolean isUsingCarbs = true;

    private boolean isUsingWeight = true;

    private boolean isUsingActivity = true;

    /**
     * Read by User.isSocialEnabled.
     */
    private boolean hasSocial = true;

    public final boolean getHasAverageGlycemia() {
        return this.hasAverageGlycemia;
    }

    public final void setHasAverageGlycemia(boolean hasAverageGlycemia) {
        this.hasAverageGlycemia = hasAverageGlycemia;
    }

    public final boolean getHasGlycemiaChart() {
        return this.hasGlycemiaChart;
    }

    public final void setHasGlycemiaChart(boolean hasGlycemiaChart) {
        this.hasGlycemiaChart = hasGlycemiaChart;
    }

    public final boolean getHasInsulinCarbs() {
        return this.hasInsulinCarbs;
    }

    public final void setHasInsulinCarbs(boolean hasInsulinCarbs) {
        this.hasInsulinCarbs = hasInsulinCarbs;
    }

    public final boolean getHasSocial() {
        return this.hasSocial;
    }

    public final void setHasSocial(boolean hasSocial) {
        this.hasSocial = hasSocial;
    }

    public final boolean getHasSteps() {
        return this.hasSteps;
    }

    public final void setHasSteps(boolean hasSteps) {
        this.hasSteps = hasSteps;
    }

    public final boolean getHasTrends() {
        return this.hasTrends;
    }

    public final void setHasTrends(boolean hasTrends) {
        this.hasTrends = hasTrends;
    }

    public final boolean getHasWeight() {
        return this.hasWeight;
    }

    public final void setHasWeight(boolean hasWeight) {
        this.hasWeight = hasWeight;
    }

    public final boolean getShowLogBook() {
        return this.showLogBook;
    }

    public final void setShowLogBook(boolean showLogBook) {
        this.showLogBook = showLogBook;
    }

    public final boolean getIsUsingActivity() {
        return this.isUsingActivity;
    }

    public final void setIsUsingActivity(boolean isUsingActivity) {
        this.isUsingActivity = isUsingActivity;
    }

    public final boolean getIsUsingCarbs() {
        return this.isUsingCarbs;
    }

    public final void setIsUsingCarbs(boolean isUsingCarbs) {
        this.isUsingCarbs = isUsingCarbs;
    }

    public final boolean getIsUsingFastInsulin() {
        return this.isUsingFastInsulin;
    }

    public final void setIsUsingFastInsulin(boolean isUsingFastInsulin) {
        this.isUsingFastInsulin = isUsingFastInsulin;
    }

    public final boolean getIsUsingNotes() {
        return this.isUsingNotes;
    }

    public final void setIsUsingNotes(boolean isUsingNotes) {
        this.isUsingNotes = isUsingNotes;
    }

    public final boolean getIsUsingSlowInsulin() {
        return this.isUsingSlowInsulin;
    }

    public final void setIsUsingSlowInsulin(boolean isUsingSlowInsulin) {
        this.isUsingSlowInsulin = isUsingSlowInsulin;
    }

    public final boolean getIsUsingWeight() {
        return this.isUsingWeight;
    }

    public final void setIsUsingWeight(boolean isUsingWeight) {
        this.isUsingWeight = isUsingWeight;
    }

    /**
     * The activity switch is printed under the label "isUsingActivty", spelled as written, so any
     * text matching on this output must use that label.
     */
    public String toString() {
        return "UserCustom(hasGlycemiaChart=" + this.hasGlycemiaChart + ", hasInsulinCarbs=" + this.hasInsulinCarbs + ", hasAverageGlycemia=" + this.hasAverageGlycemia + ", hasSteps=" + this.hasSteps + ", hasWeight=" + this.hasWeight + ", showLogBook=" + this.showLogBook + ", hasTrends=" + this.hasTrends + ", isUsingFastInsulin=" + this.isUsingFastInsulin + ", isUsingSlowInsulin=" + this.isUsingSlowInsulin + ", isUsingNotes=" + this.isUsingNotes + ", isUsingCarbs=" + this.isUsingCarbs + ", isUsingWeight=" + this.isUsingWeight + ", isUsingActivty=" + this.isUsingActivity + ", hasSocial=" + this.hasSocial + ")";
    }



    /**
     * Each alias calls the matching get method rather than reading the field, so an alias and its
     * getter always return the same value. The enabled-style names below map to the isUsing switch
     * of the same subject.
     */
    public final boolean isHasGlycemiaChart() { return getHasGlycemiaChart(); }
    public final boolean isHasInsulinCarbs() { return getHasInsulinCarbs(); }
    public final boolean isHasAverageGlycemia() { return getHasAverageGlycemia(); }
    public final boolean isHasSteps() { return getHasSteps(); }
    public final boolean isHasWeight() { return getHasWeight(); }
    public final boolean isShowLogBook() { return getShowLogBook(); }
    public final boolean isHasTrends() { return getHasTrends(); }
    public final boolean isHasSocial() { return getHasSocial(); }
    public final boolean isFastInsulinEnabled() { return getIsUsingFastInsulin(); }
    public final boolean isSlowInsulinEnabled() { return getIsUsingSlowInsulin(); }
    /**
     * Returns the isUsingNotes switch; the class holds no separate meal switch.
     */
    public final boolean isMealEnabled() { return getIsUsingNotes(); }
    public final boolean isCarbsEnabled() { return getIsUsingCarbs(); }
    public final boolean isWeightEnabled() { return getIsUsingWeight(); }
    public final boolean isActivityEnabled() { return getIsUsingActivity(); }
}
