/*
 * Holds a set of targets: an activity duration target, two int glucose targets, five Objective
 * values (average, before food, after food, before sleep and on waking), and two float thresholds.
 * The no-argument constructor defaults every value, giving zeros for the numbers and a separate
 * new Objective for each objective field. The ten-argument constructor instead stores nulls as
 * passed. equals and hashCode both cover all ten fields and treat the floats alike, so they agree.
 * Alias getters at the end expose the activity and average-glucose values under other names.
 */
package com.fenbedex.fenbedex.profile;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UserObjectives {

    private int activityDurationTarget;
    private Objective avgGlucose;
    private int glucoCapillaireTarget;
    private int glucoContinuTarget;
    private Objective postfoodGlucose;
    private Objective prefoodGlucose;
    private Objective presleepGlucose;
    private Objective wakeupGlucose;
    /**
     * Compared in equals with Float.compare, so 0.0F and -0.0F count as different values and NaN
     * counts as equal to NaN.
     */
    private float hyperglycemiaThreshold;
    private float hypoglycemiaThreshold;

    public final int getActivityDurationTarget() {
        return this.activityDurationTarget;
    }

    public final void setActivityDurationTarget(int activityDurationTarget) {
        this.activityDurationTarget = activityDurationTarget;
    }

    public final Objective getAvgGlucose() {
        return this.avgGlucose;
    }

    public final void setAvgGlucose(Objective avgGlucose) {
        this.avgGlucose = avgGlucose;
    }

    public final int getGlucoCapillaireTarget() {
        return this.glucoCapillaireTarget;
    }

    public final void setGlucoCapillaireTarget(int glucoCapillaireTarget) {
        this.glucoCapillaireTarget = glucoCapillaireTarget;
    }

    public final float getHyperglycemiaThreshold() {
        return this.hyperglycemiaThreshold;
    }

    public final void setHyperglycemiaThreshold(float hyperglycemiaThreshold) {
        this.hyperglycemiaThreshold = hyperglycemiaThreshold;
    }

    public final float getHypoglycemiaThreshold() {
        return this.hypoglycemiaThreshold;
    }

    public final void setHypoglycemiaThreshold(float hypoglycemiaThreshold) {
        this.hypoglycemiaThreshold = hypoglycemiaThreshold;
    }

    public final void setGlucoContinuTarget(int glucoContinuTarget) {
        this.glucoContinuTarget = glucoContinuTarget;
    }

    public final Objective getPostfoodGlucose() {
        return this.postfoodGlucose;
    }

    public final void setPostfoodGlucose(Objective postfoodGlucose) {
        this.postfoodGlucose = postfoodGlucose;
    }

    public final Objective getPrefoodGlucose() {
        return this.prefoodGlucose;
    }

    public final void setPrefoodGlucose(Objective prefoodGlucose) {
        this.prefoodGlucose = prefoodGlucose;
    }

    public final Objective getPresleepGlucose() {
        return this.presleepGlucose;
    }

    public final void setPresleepGlucose(Objective presleepGlucose) {
        this.presleepGlucose = presleepGlucose;
    }

    public final Objective getWakeupGlucose() {
        return this.wakeupGlucose;
    }

    public final void setWakeupGlucose(Objective wakeupGlucose) {
        this.wakeupGlucose = wakeupGlucose;
    }



    /**
     * Mask 1023 is 0x3FF, with the low ten bits set, one per argument, so every argument is
     * defaulted and the values written here are never used.
     */
    public UserObjectives() {
        this(0, null, 0, 0, null, null, null, null, 0.0F, 0.0F, 1023, null);
    }

    /**
     * Stores the arguments without checks, so any Objective may be null here. hashCode and equals
     * both accept null objectives.
     */
    public UserObjectives(int activityDurationTarget, Objective avgGlucose, int glucoCapillaireTarget, int glucoContinuTarget, Objective postfoodGlucose, Objective prefoodGlucose, Objective presleepGlucose, Objective wakeupGlucose, float hyperglycemiaThreshold, float hypoglycemiaThreshold) {
        this.activityDurationTarget = activityDurationTarget;
        this.avgGlucose = avgGlucose;
        this.glucoCapillaireTarget = glucoCapillaireTarget;
        this.glucoContinuTarget = glucoContinuTarget;
        this.postfoodGlucose = postfoodGlucose;
        this.prefoodGlucose = prefoodGlucose;
        this.presleepGlucose = presleepGlucose;
        this.wakeupGlucose = wakeupGlucose;
        this.hyperglycemiaThreshold = hyperglycemiaThreshold;
        this.hypoglycemiaThreshold = hypoglycemiaThreshold;
    }

    // Every bit set in defaultsMask replaces the matching argument with its default value.
    public UserObjectives(int activityDurationTarget, Objective avgGlucose, int glucoCapillaireTarget, int glucoContinuTarget, Objective postfoodGlucose, Objective prefoodGlucose, Objective presleepGlucose, Objective wakeupGlucose, float hyperglycemiaThreshold, float hypoglycemiaThreshold, int defaultsMask, DefaultConstructorMarker marker) {
        // Each objective bit builds its own new Objective(0.0F, 0.0F, 3, null), so the five
        // defaulted objectives are distinct instances. Int and float bits default to 0 and 0.0F.
        // For example, mask 0x300 (256 + 512) zeroes both thresholds and keeps the other eight
        // arguments as passed.
        this((defaultsMask & 1) != 0 ? 0 : activityDurationTarget,
                (defaultsMask & 2) != 0 ? new Objective(0.0F, 0.0F, 3, null) : avgGlucose,
                (defaultsMask & 4) != 0 ? 0 : glucoCapillaireTarget, (defaultsMask & 8) != 0 ? 0 : glucoContinuTarget,
                (defaultsMask & 16) != 0 ? new Objective(0.0F, 0.0F, 3, null) : postfoodGlucose,
                (defaultsMask & 32) != 0 ? new Objective(0.0F, 0.0F, 3, null) : prefoodGlucose,
                (defaultsMask & 64) != 0 ? new Objective(0.0F, 0.0F, 3, null) : presleepGlucose,
                (defaultsMask & 128) != 0 ? new Objective(0.0F, 0.0F, 3, null) : wakeupGlucose,
                (defaultsMask & 256) != 0 ? 0.0F : hyperglycemiaThreshold,
                (defaultsMask & 512) != 0 ? 0.0F : hypoglycemiaThreshold);
    }



    /**
     * The threshold labels are spelled "hyperglycemiaTreshold" and "hypoglycemiaTreshold" in the
     * output, so text matching must use those spellings.
     */
    public String toString() {
        return "UserObjectives(activityDurationTarget=" + this.activityDurationTarget + ", avgGlucose=" + this.avgGlucose + ", glucoCapillaireTarget=" + this.glucoCapillaireTarget + ", glucoContinuTarget=" + this.glucoContinuTarget + ", postfoodGlucose=" + this.postfoodGlucose + ", prefoodGlucose=" + this.prefoodGlucose + ", presleepGlucose=" + this.presleepGlucose + ", wakeupGlucose=" + this.wakeupGlucose + ", hyperglycemiaTreshold=" + this.hyperglycemiaThreshold + ", hypoglycemiaTreshold=" + this.hypoglycemiaThreshold + ")";
    }

    /**
     * Uses the same multiply-by-31 fold as Person and User, in field order: ints add their value,
     * a null objective adds 0, and each float adds Float.floatToIntBits of its value.
     */
    public int hashCode() {
        int result = this.activityDurationTarget * 31;
        Objective objective = this.avgGlucose;
        // Expands to (((activity*31 + h(avg))*31 + capillaire)*31 + continu)*31. Each of these
        // four fields gets one multiply, as the separate statements below give each remaining
        // field.
        result = (((result + (objective != null ? objective.hashCode() : 0)) * 31 + this.glucoCapillaireTarget) * 31 + this.glucoContinuTarget) * 31;
        objective = this.postfoodGlucose;
        result = (result + (objective != null ? objective.hashCode() : 0)) * 31;
        Objective mealObjective = this.prefoodGlucose;
        result = (result + (mealObjective != null ? mealObjective.hashCode() : 0)) * 31;
        mealObjective = this.presleepGlucose;
        result = (result + (mealObjective != null ? mealObjective.hashCode() : 0)) * 31;
        mealObjective = this.wakeupGlucose;
        result = (result + (mealObjective != null ? mealObjective.hashCode() : 0)) * 31;
        float threshold = this.hyperglycemiaThreshold;
        // floatToIntBits maps 0.0F to 0 but -0.0F to 0x80000000, the same split Float.compare
        // makes in equals, so equal objects always hash alike.
        result = (result + Float.floatToIntBits(threshold)) * 31;
        threshold = this.hypoglycemiaThreshold;
        return result + Float.floatToIntBits(threshold);
    }

    /**
     * Returns true for the same instance and false for null or another type. Otherwise ints
     * compare with ==, objectives through Intrinsics.areEqual (two nulls match), and thresholds by
     * Float.compare returning 0.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof UserObjectives) {
                UserObjectives objectives = (UserObjectives)other;
                if (this.activityDurationTarget == objectives.activityDurationTarget && Intrinsics.areEqual(this.avgGlucose, objectives.avgGlucose) && this.glucoCapillaireTarget == objectives.glucoCapillaireTarget && this.glucoContinuTarget == objectives.glucoContinuTarget && Intrinsics.areEqual(this.postfoodGlucose, objectives.postfoodGlucose) && Intrinsics.areEqual(this.prefoodGlucose, objectives.prefoodGlucose) && Intrinsics.areEqual(this.presleepGlucose, objectives.presleepGlucose) && Intrinsics.areEqual(this.wakeupGlucose, objectives.wakeupGlucose) && Float.compare(this.hyperglycemiaThreshold, objectives.hyperglycemiaThreshold) == 0 && Float.compare(this.hypoglycemiaThreshold, objectives.hypoglycemiaThreshold) == 0) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * This and getDailyActivityGoal both return activityDurationTarget.
     */
    public final int getActivityTarget() { return activityDurationTarget; }
    public final int getDailyActivityGoal() { return activityDurationTarget; }
    /**
     * Widens the int glucoCapillaireTarget to float, so a stored 7 comes back as 7.0F.
     */
    public final float getGlucocapillaireTarget() { return glucoCapillaireTarget; }
    /** The glucose target range: the average glucose objective. */
    public final Objective getRange() { return avgGlucose; }
    /**
     * Returns the same object as getRange and getAvgGlucose.
     */
    public final Objective getGlucoseRange() { return avgGlucose; }
}
