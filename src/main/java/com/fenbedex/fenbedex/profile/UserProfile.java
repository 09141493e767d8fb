/*
 * Holds one user's profile as a mutable bean: ids and names, dates, diabetes type and units, body
 * stats, four meal-period targets, flags and care-team names. Objects come either from the primary
 * constructor, which rejects null for sixteen reference arguments, or from the masked constructor,
 * which swaps in defaults for chosen arguments and then delegates to the primary one. The
 * no-argument constructor sets every mask bit. After construction, paired getters and setters read
 * and replace single fields, and several extra getters return the same fields under other names.
 * equals and hashCode both read all thirty fields, so a profile's identity in collections follows
 * its current values.
 */
package com.fenbedex.fenbedex.profile;

import com.fenbedex.fenbedex.manager.AppState.CarbUnit;
import com.fenbedex.fenbedex.manager.AppState.Gender;
import com.fenbedex.fenbedex.manager.AppState.GlucoseUnit;
import java.util.Date;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Declared final, so no subclass can add state that the instanceof test in equals would ignore.
 */
public final class UserProfile {

    /**
     * Read through both getUserId and getId, and defaults to 0 when mask bit 0x1 is set.
     */
    private int userId;

    /**
     * Kept non-null by the constructor and setCreateDate. The masked default is a new Date taken
     * at construction, so two default profiles built in different milliseconds are not equal.
     */
    private Date createDate;

    private String pictureURL;

    private String firstName;

    private String lastName;

    private String nickname;

    private Date birthDate;

    /**
     * A plain int code with no range check in the constructor or setDiabetesType, defaulting to 0.
     * The free-text description below is stored separately and is not cleared when this code
     * changes.
     */
    private int diabetesType;

    private String diabeteTypeOtherDescription;

    private GlucoseUnit bloodGlucoseUnit;

    private CarbUnit carbsUnit;

    /**
     * Together with the four meal periods, one of the five reference fields the constructor does
     * not null-check. It can be null through the primary constructor or setBodyStats, which is why
     * hashCode guards it.
     */
    private DiabTarget bodyStats;

    /**
     * Stored on its own: neither setAge nor setBirthDate recomputes the other, so age and
     * birthDate can disagree.
     */
    private int age;

    private String email;

    private Gender gender;

    private boolean remindersEnabled;

    private boolean notificationsEnabled;

    /**
     * Each of the four meal-period targets may be null when passed explicitly. The masked
     * constructor builds a fresh empty DiabPeriod per field, so defaulted profiles never share a
     * period instance.
     */
    private DiabPeriod breakfastTarget;

    private DiabPeriod lunchTarget;

    private DiabPeriod dinnerTarget;

    private DiabPeriod snackTarget;

    private boolean isVerified;

    /**
     * Stored with no range check and no conversion. The unit lives separately in heightUnit as a
     * free string.
     */
    private float height;

    private String heightUnit;

    private String weightUnit;

    /**
     * Exposed through both getHasFreenextAccess and isFreenextEnabled, and it is the only field
     * toString prints.
     */
    private boolean hasFreenextAccess;

    private boolean isDemoAccount;

    private String mainDoctor;

    private String mainNurse;

    private String facilityName;

    /**
     * Prints just the access flag. A default profile gives UserProfile{hasFreenextAccess=false},
     * so log output shows none of the names, email or dates.
     */
    @Override
    public String toString() {
        return "UserProfile{" +
                "hasFreenextAccess=" + hasFreenextAccess +
                "}";
    }

    /**
     * 1073741823 is 0x3FFFFFFF, with bits 0 through 29 set, one bit for each of the thirty fields.
     * Every null or zero passed here is therefore replaced by its default before the null checks
     * run. Clearing the bit of a checked field such as firstName would let its null reach
     * checkNotNullParameter and throw.
     */
    public UserProfile() {
        this(0, null, null, null, null, null, null, 0, null, null, null, null, 0, null, null, false, false, null, null, null, null, false, 0, null, null, false, false, null, null, null, 1073741823, null);
    }

    /**
     * A null in any checked argument throws, naming that parameter, before any field is assigned.
     * Primitives, bodyStats and the four meal periods are stored as given, including null.
     */
    public UserProfile(final int userId, final Date createDate, final String pictureURL, final String firstName, final String lastName, final String nickname, final Date birthDate, final int diabetesType, final String diabeteTypeOtherDescription, final GlucoseUnit bloodGlucoseUnit, final CarbUnit carbsUnit, final DiabTarget bodyStats, final int age, final String email, final Gender gender, final boolean remindersEnabled, final boolean notificationsEnabled, final DiabPeriod breakfastTarget, final DiabPeriod lunchTarget, final DiabPeriod dinnerTarget, final DiabPeriod snackTarget, final boolean isVerified, final float height, final String heightUnit, final String weightUnit, final boolean hasFreenextAccess, final boolean isDemoAccount, final String mainDoctor, final String mainNurse, final String facilityName) {
        Intrinsics.checkNotNullParameter(createDate, "createDate");
        Intrinsics.checkNotNullParameter(pictureURL, "pictureURL");
        Intrinsics.checkNotNullParameter(firstName, "firstName");
        Intrinsics.checkNotNullParameter(lastName, "lastName");
        Intrinsics.checkNotNullParameter(nickname, "nickname");
        Intrinsics.checkNotNullParameter(birthDate, "birthDate");
        Intrinsics.checkNotNullParameter(diabeteTypeOtherDescription, "diabeteTypeOtherDescription");
        Intrinsics.checkNotNullParameter(bloodGlucoseUnit, "bloodGlucoseUnit");
        Intrinsics.checkNotNullParameter(carbsUnit, "carbsUnit");
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(gender, "gender");
        Intrinsics.checkNotNullParameter(heightUnit, "heightUnit");
        Intrinsics.checkNotNullParameter(weightUnit, "weightUnit");
        Intrinsics.checkNotNullParameter(mainDoctor, "mainDoctor");
        Intrinsics.checkNotNullParameter(mainNurse, "mainNurse");
        Intrinsics.checkNotNullParameter(facilityName, "facilityName");
        this.userId = userId;
        this.createDate = createDate;
        this.pictureURL = pictureURL;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nickname = nickname;
        this.birthDate = birthDate;
        this.diabetesType = diabetesType;
        this.diabeteTypeOtherDescription = diabeteTypeOtherDescription;
        this.bloodGlucoseUnit = bloodGlucoseUnit;
        this.carbsUnit = carbsUnit;
        this.bodyStats = bodyStats;
        this.age = age;
        this.email = email;
        this.gender = gender;
        this.remindersEnabled = remindersEnabled;
        this.notificationsEnabled = notificationsEnabled;
        this.breakfastTarget = breakfastTarget;
        this.lunchTarget = lunchTarget;
        this.dinnerTarget = dinnerTarget;
        this.snackTarget = snackTarget;
        this.isVerified = isVerified;
        this.height = height;
        this.heightUnit = heightUnit;
        this.weightUnit = weightUnit;
        this.hasFreenextAccess = hasFreenextAccess;
        this.isDemoAccount = isDemoAccount;
        this.mainDoctor = mainDoctor;
        this.mainNurse = mainNurse;
        this.facilityName = facilityName;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public UserProfile(int userId, Date createDate, String pictureURL, String firstName, String lastName, String nickname, Date birthDate, int diabetesType, String diabeteTypeOtherDescription, GlucoseUnit bloodGlucoseUnit, CarbUnit carbsUnit, DiabTarget bodyStats, int age, String email, Gender gender, boolean remindersEnabled, boolean notificationsEnabled, DiabPeriod breakfastTarget, DiabPeriod lunchTarget, DiabPeriod dinnerTarget, DiabPeriod snackTarget, boolean isVerified, float height, String heightUnit, String weightUnit, boolean hasFreenextAccess, boolean isDemoAccount, String mainDoctor, String mainNurse, String facilityName, int mask, DefaultConstructorMarker marker) {
        // Worked example: mask 0x22 (bits 0x2 and 0x20) keeps every argument except createDate,
        // which becomes the current time, and nickname, which becomes an empty string. Arguments
        // at masked positions are ignored, so callers may pass null or 0 there. Bits above
        // 0x20000000 match no field and have no effect.
        this((mask & 1) != 0 ? 0 : userId, (mask & 2) != 0 ? new Date() : createDate, (mask & 4) != 0 ? "" : pictureURL, (mask & 8) != 0 ? "" : firstName,
                (mask & 0x10) != 0 ? "" : lastName, (mask & 0x20) != 0 ? "" : nickname, (mask & 0x40) != 0 ? new Date() : birthDate,
                (mask & 0x80) != 0 ? 0 : diabetesType, (mask & 0x100) != 0 ? "" : diabeteTypeOtherDescription,
                (mask & 0x200) != 0 ? GlucoseUnit.milligramsPerDeciliter : bloodGlucoseUnit,
                (mask & 0x400) != 0 ? CarbUnit.grammes : carbsUnit,
                (mask & 0x800) != 0 ? new DiabTarget(0.0F, 0.0F, 3, null) : bodyStats, (mask & 0x1000) != 0 ? 0 : age,
                (mask & 0x2000) != 0 ? "" : email, (mask & 0x4000) != 0 ? Gender.MAN : gender,
                (mask & 0x8000) != 0 ? false : remindersEnabled, (mask & 0x10000) != 0 ? false : notificationsEnabled,
                (mask & 0x20000) != 0 ? new DiabPeriod(null, 0, 0, 7, null) : breakfastTarget,
                (mask & 0x40000) != 0 ? new DiabPeriod(null, 0, 0, 7, null) : lunchTarget,
                (mask & 0x80000) != 0 ? new DiabPeriod(null, 0, 0, 7, null) : dinnerTarget,
                (mask & 0x100000) != 0 ? new DiabPeriod(null, 0, 0, 7, null) : snackTarget, (mask & 0x200000) != 0 ? false : isVerified,
                (mask & 0x400000) != 0 ? 0.0F : height, (mask & 0x800000) != 0 ? "CM" : heightUnit, (mask & 0x1000000) != 0 ? "KG" : weightUnit,
                (mask & 0x2000000) != 0 ? false : hasFreenextAccess, (mask & 0x4000000) != 0 ? false : isDemoAccount, (mask & 0x8000000) != 0 ? "" : mainDoctor,
                (mask & 0x10000000) != 0 ? "" : mainNurse, (mask & 0x20000000) != 0 ? "" : facilityName);
    }

    /**
     * Returns the same flag as isFreenextEnabled.
     */
    public final boolean getHasFreenextAccess() {
        return hasFreenextAccess;
    }

    public final boolean isVerified() {
        return isVerified;
    }

    /**
     * Returns the same flag as getRemindersEnabled.
     */
    public final boolean isRemindersEnabled() {
        return remindersEnabled;
    }

    public final boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    @Override
    public boolean equals(final Object o) {
        // The same reference short-circuits to true without reading any field.
        if (this != o) {
            // instanceof is false for null, so a null argument falls through to the false return.
            if (o instanceof UserProfile) {
                UserProfile other = (UserProfile)o;
                // Every field takes part, so all fields must stay in sync with hashCode. height
                // uses Float.compare, which treats NaN as equal to NaN and 0.0F as different from
                // -0.0F. This matches the floatToIntBits hashing below.
                if (this.userId == other.userId && Intrinsics.areEqual(this.createDate, other.createDate) && Intrinsics.areEqual(this.pictureURL, other.pictureURL) && Intrinsics.areEqual(this.firstName, other.firstName) && Intrinsics.areEqual(this.lastName, other.lastName) && Intrinsics.areEqual(this.nickname, other.nickname) && Intrinsics.areEqual(this.birthDate, other.birthDate) && this.diabetesType == other.diabetesType && Intrinsics.areEqual(this.diabeteTypeOtherDescription, other.diabeteTypeOtherDescription) && Intrinsics.areEqual(this.bloodGlucoseUnit, other.bloodGlucoseUnit) && Intrinsics.areEqual(this.carbsUnit, other.carbsUnit) && Intrinsics.areEqual(this.bodyStats, other.bodyStats) && this.age == other.age && Intrinsics.areEqual(this.email, other.email) && Intrinsics.areEqual(this.gender, other.gender) && this.remindersEnabled == other.remindersEnabled && this.notificationsEnabled == other.notificationsEnabled && Intrinsics.areEqual(this.breakfastTarget, other.breakfastTarget) && Intrinsics.areEqual(this.lunchTarget, other.lunchTarget) && Intrinsics.areEqual(this.dinnerTarget, other.dinnerTarget) && Intrinsics.areEqual(this.snackTarget, other.snackTarget) && this.isVerified == other.isVerified && Float.compare(this.height, other.height) == 0 && Intrinsics.areEqual(this.heightUnit, other.heightUnit) && Intrinsics.areEqual(this.weightUnit, other.weightUnit) && this.hasFreenextAccess == other.hasFreenextAccess && this.isDemoAccount == other.isDemoAccount && Intrinsics.areEqual(this.mainDoctor, other.mainDoctor) && Intrinsics.areEqual(this.mainNurse, other.mainNurse) && Intrinsics.areEqual(this.facilityName, other.facilityName)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the stored reference itself with no copy, and the result may be null.
     */
    public final DiabTarget getBodyStats() {
        return this.bodyStats;
    }

    /**
     * Accepts null with no check, unlike the String, Date and enum setters.
     */
    public final void setBodyStats(DiabTarget bodyStats) {
        this.bodyStats = bodyStats;
    }

    public final int getDiabetesType() {
        return this.diabetesType;
    }

    /**
     * Any int is stored, with no validation against known types.
     */
    public final void setDiabetesType(int diabetesType) {
        this.diabetesType = diabetesType;
    }

    /**
     * May return null, as may the lunch, dinner and snack getters.
     */
    public final DiabPeriod getBreakfastTarget() {
        return this.breakfastTarget;
    }

    public final void setBreakfastTarget(DiabPeriod breakfastTarget) {
        this.breakfastTarget = breakfastTarget;
    }

    public final DiabPeriod getLunchTarget() {
        return this.lunchTarget;
    }

    public final void setLunchTarget(DiabPeriod lunchTarget) {
        this.lunchTarget = lunchTarget;
    }

    public final void setRemindersEnabled(boolean remindersEnabled) {
        this.remindersEnabled = remindersEnabled;
    }

    public final void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public final String getDiabeteTypeOtherDescription() {
        return this.diabeteTypeOtherDescription;
    }

    public final void setDiabeteTypeOtherDescription(String diabeteTypeOtherDescription) {
        // "<set-?>" is the name reported when null is passed. The throw happens before assignment,
        // so the field keeps its old value.
        Intrinsics.checkNotNullParameter(diabeteTypeOtherDescription, "<set-?>");
        this.diabeteTypeOtherDescription = diabeteTypeOtherDescription;
    }

    public final GlucoseUnit getBloodGlucoseUnit() {
        return this.bloodGlucoseUnit;
    }

    public final void setBloodGlucoseUnit(GlucoseUnit bloodGlucoseUnit) {
        Intrinsics.checkNotNullParameter(bloodGlucoseUnit, "<set-?>");
        this.bloodGlucoseUnit = bloodGlucoseUnit;
    }

    public final CarbUnit getCarbsUnit() {
        return this.carbsUnit;
    }

    public final void setCarbsUnit(CarbUnit carbsUnit) {
        Intrinsics.checkNotNullParameter(carbsUnit, "<set-?>");
        this.carbsUnit = carbsUnit;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final void setFirstName(String firstName) {
        Intrinsics.checkNotNullParameter(firstName, "<set-?>");
        this.firstName = firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final void setLastName(String lastName) {
        Intrinsics.checkNotNullParameter(lastName, "<set-?>");
        this.lastName = lastName;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String nickname) {
        Intrinsics.checkNotNullParameter(nickname, "<set-?>");
        this.nickname = nickname;
    }

    /**
     * Returns the stored Date itself, not a copy. Calling setTime on the result changes this
     * profile's birth date, its equals result and its hashCode.
     */
    public final Date getBirthDate() {
        return this.birthDate;
    }

    public final Date getCreateDate() {
        return this.createDate;
    }

    public final void setCreateDate(Date createDate) {
        Intrinsics.checkNotNullParameter(createDate, "<set-?>");
        this.createDate = createDate;
    }

    /**
     * Leaves age unchanged, so age keeps whatever value it held before.
     */
    public final void setBirthDate(Date birthDate) {
        Intrinsics.checkNotNullParameter(birthDate, "<set-?>");
        this.birthDate = birthDate;
    }

    public final void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public final String getPictureURL() {
        return this.pictureURL;
    }

    public final void setPictureURL(String pictureURL) {
        Intrinsics.checkNotNullParameter(pictureURL, "<set-?>");
        this.pictureURL = pictureURL;
    }

    public final boolean isDemoAccount() {
        return this.isDemoAccount;
    }

    public final void setDemoAccount(boolean isDemoAccount) {
        this.isDemoAccount = isDemoAccount;
    }

    public final String getFacilityName() {
        return this.facilityName;
    }

    public final void setFacilityName(String facilityName) {
        Intrinsics.checkNotNullParameter(facilityName, "<set-?>");
        this.facilityName = facilityName;
    }

    public final int getAge() {
        return this.age;
    }

    /**
     * Stores any int, including negatives, and leaves birthDate untouched.
     */
    public final void setAge(int age) {
        this.age = age;
    }

    public final String getMainNurse() {
        return this.mainNurse;
    }

    public final void setMainNurse(String mainNurse) {
        Intrinsics.checkNotNullParameter(mainNurse, "<set-?>");
        this.mainNurse = mainNurse;
    }

    public final String getHeightUnit() {
        return this.heightUnit;
    }

    /**
     * Any non-null string is accepted. Only the masked defaults fix the units, to "CM" here and
     * "KG" for weightUnit.
     */
    public final void setHeightUnit(String heightUnit) {
        Intrinsics.checkNotNullParameter(heightUnit, "<set-?>");
        this.heightUnit = heightUnit;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(String email) {
        Intrinsics.checkNotNullParameter(email, "<set-?>");
        this.email = email;
    }

    public final Gender getGender() {
        return this.gender;
    }

    public final void setGender(Gender gender) {
        Intrinsics.checkNotNullParameter(gender, "<set-?>");
        this.gender = gender;
    }

    public final void setHasFreenextAccess(boolean hasFreenextAccess) {
        this.hasFreenextAccess = hasFreenextAccess;
    }

    /**
     * Because equals uses Float.compare, a stored NaN height still compares equal to another NaN
     * height.
     */
    public final float getHeight() { return height; }
    public final void setHeight(float height) { this.height = height; }
    /**
     * getGlucoseUnit and getUnit both return the same field as getBloodGlucoseUnit. These alias
     * getters have no matching setters.
     */
    public final GlucoseUnit getGlucoseUnit() { return bloodGlucoseUnit; }
    public final GlucoseUnit getUnit() { return bloodGlucoseUnit; }
    /**
     * Alias of getCarbsUnit.
     */
    public final CarbUnit getCarbUnit() { return carbsUnit; }
    /**
     * Alias of getUserId.
     */
    public final int getId() { return userId; }
    /**
     * Alias of getHasFreenextAccess.
     */
    public final boolean isFreenextEnabled() { return hasFreenextAccess; }
    public final boolean getRemindersEnabled() { return remindersEnabled; }
    /**
     * Alias of getPictureURL, differing only in capitalisation.
     */
    public final String getPictureUrl() { return pictureURL; }


    public final String getMainDoctor() {
        return this.mainDoctor;
    }

    public final void setMainDoctor(String mainDoctor) {
        Intrinsics.checkNotNullParameter(mainDoctor, "<set-?>");
        this.mainDoctor = mainDoctor;
    }

    public final void setWeightUnit(String weightUnit) {
        Intrinsics.checkNotNullParameter(weightUnit, "<set-?>");
        this.weightUnit = weightUnit;
    }

    public final String getWeightUnit() {
        return this.weightUnit;
    }

    public final int getUserId() {
        return this.userId;
    }

    /**
     * Changing the id changes equals and hashCode like any other field.
     */
    public final void setUserId(int userId) {
        this.userId = userId;
    }

    public final DiabPeriod getDinnerTarget() {
        return this.dinnerTarget;
    }

    public final void setDinnerTarget(DiabPeriod dinnerTarget) {
        this.dinnerTarget = dinnerTarget;
    }

    public final DiabPeriod getSnackTarget() {
        return this.snackTarget;
    }

    public final void setSnackTarget(DiabPeriod snackTarget) {
        this.snackTarget = snackTarget;
    }

    @Override
    public int hashCode() {
        // The 31-multiply chain covers the same fields as equals, in declaration order. The three
        // ints and the height bits are folded in mid-chain. Because every field is mutable, any
        // setter call changes the result. A profile used as a HashMap key or HashSet element
        // cannot be found again after it is modified.
        int result = this.userId * 31;
        // Worked start: userId 2 gives 62 before this line. Later multiplications overflow and
        // wrap silently, which does no harm to a hash value.
        result = (result + (this.createDate != null ? this.createDate.hashCode() : 0)) * 31;
        result = (result + (this.pictureURL != null ? this.pictureURL.hashCode() : 0)) * 31;
        result = (result + (this.firstName != null ? this.firstName.hashCode() : 0)) * 31;
        result = (result + (this.lastName != null ? this.lastName.hashCode() : 0)) * 31;
        result = (result + (this.nickname != null ? this.nickname.hashCode() : 0)) * 31;
        // birthDate contributes Date.hashCode, which depends only on its millisecond value, so
        // equal instants hash alike. The int diabetesType is then added raw after one more
        // multiply.
        result = ((result + (this.birthDate != null ? this.birthDate.hashCode() : 0)) * 31 + this.diabetesType) * 31;
        result = (result + (this.diabeteTypeOtherDescription != null ? this.diabeteTypeOtherDescription.hashCode() : 0)) * 31;
        result = (result + (this.bloodGlucoseUnit != null ? this.bloodGlucoseUnit.hashCode() : 0)) * 31;
        result = (result + (this.carbsUnit != null ? this.carbsUnit.hashCode() : 0)) * 31;
        // bodyStats can be null, so the 0 branch is reachable here. age, an int, follows after one
        // more multiply, the same way diabetesType is folded in.
        result = ((result + (this.bodyStats != null ? this.bodyStats.hashCode() : 0)) * 31 + this.age) * 31;
        result = (result + (this.email != null ? this.email.hashCode() : 0)) * 31;
        result = (result + (this.gender != null ? this.gender.hashCode() : 0)) * 31;
        // Booleans add 1 or 0 rather than Boolean.hashCode's 1231 or 1237. Equal flags still give
        // equal contributions, which is all equals requires.
        result = (result + (this.remindersEnabled ? 1 : 0)) * 31;
        result = (result + (this.notificationsEnabled ? 1 : 0)) * 31;
        result = (result + (this.breakfastTarget != null ? this.breakfastTarget.hashCode() : 0)) * 31;
        result = (result + (this.lunchTarget != null ? this.lunchTarget.hashCode() : 0)) * 31;
        result = (result + (this.dinnerTarget != null ? this.dinnerTarget.hashCode() : 0)) * 31;
        result = (result + (this.snackTarget != null ? this.snackTarget.hashCode() : 0)) * 31;
        // floatToIntBits gives 0 for 0.0F and 0x80000000 for -0.0F. This keeps the hash consistent
        // with Float.compare, which treats the two as different.
        result = ((result + (this.isVerified ? 1 : 0)) * 31 + Float.floatToIntBits(this.height)) * 31;
        result = (result + (this.heightUnit != null ? this.heightUnit.hashCode() : 0)) * 31;
        result = (result + (this.weightUnit != null ? this.weightUnit.hashCode() : 0)) * 31;
        result = (result + (this.hasFreenextAccess ? 1 : 0)) * 31;
        result = (result + (this.isDemoAccount ? 1 : 0)) * 31;
        result = (result + (this.mainDoctor != null ? this.mainDoctor.hashCode() : 0)) * 31;
        result = (result + (this.mainNurse != null ? this.mainNurse.hashCode() : 0)) * 31;
        // The last field is added without a trailing multiply by 31, which ends the chain.
        return result + (this.facilityName != null ? this.facilityName.hashCode() : 0);
    }
}
