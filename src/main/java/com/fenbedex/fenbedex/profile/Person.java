/*
 * Holds one person's diabetes profile as a mutable record: identity and names, birth date and age,
 * diabetes type, glucose and carb units, a glucose target, four DiabPeriod values for the day, pen
 * and pill flags, a notification flag, a LatLng position, and the glycemiaRate text with its
 * lastRecordDate. A Person can be built three ways: by the full constructor, by the no-argument
 * constructor, which gives all zeros, nulls and false, or by the mask constructor, which mixes
 * given values with those defaults. equals, hashCode and toString each read all 25 fields. Any new
 * field must therefore go into all three and into both value constructors, or the three methods
 * stop agreeing.
 */
package com.fenbedex.fenbedex.profile;

import com.fenbedex.fenbedex.manager.AppState.CarbUnit;
import com.fenbedex.fenbedex.manager.AppState.Gender;
import com.fenbedex.fenbedex.manager.AppState.GlucoseUnit;
import com.google.android.gms.maps.model.LatLng;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class Person {
    /**
     * Plain int that both default paths set to 0, so this class cannot tell an id of 0 from one
     * that was never set.
     */
    private int id;
    private String pictureUrl;
    private String firstName;
    private String lastName;
    private String nickname;
    private Date birthDate;
    private int diabeteTypeId;
    private String diabeteTypeOtherDescription;
    private GlucoseUnit bloodGlucoseUnit;
    private CarbUnit carbsUnit;
    private DiabTarget bloodGlucoseTarget;
    private int diagnosisYear;
    private String email;
    private Gender gender;
    private boolean isUsePen;
    private boolean isUserPill;
    private DiabPeriod periodBreakfast;
    private DiabPeriod periodLunch;
    private DiabPeriod periodDinner;
    private DiabPeriod periodBedtime;
    private boolean isNotificationActive;
    /**
     * Stored as given, apart from birthDate. No code here computes one from the other, so callers
     * that change one must also update the other if the two are meant to agree.
     */
    private int age;
    private LatLng postLatLng;
    /**
     * Kept as text rather than a number, so equals compares exact strings: "5.5" and "5.50" make
     * two Person objects unequal.
     */
    private String glycemiaRate;
    private Date lastRecordDate;

    /**
     * Stores every argument as given, with no checks, so any reference may be null and ints may be
     * zero or negative. The diagnoseYear parameter feeds the diagnosisYear field. The Date
     * arguments are kept by reference, so a caller that later mutates the same Date object changes
     * this Person's value and its hashCode.
     */
    public Person(int id, String pictureUrl, String firstName, String
            lastName, String nickname, Date birthDate, int diabeteTypeId, String
            diabeteTypeOtherDescription, GlucoseUnit bloodGlucoseUnit,
                  CarbUnit carbsUnit, DiabTarget bloodGlucoseTarget, int
                          diagnoseYear, String email, Gender gender, boolean isUsePen,
                  boolean isUserPill, DiabPeriod periodBreakfast,
                  DiabPeriod periodLunch, DiabPeriod periodDinner,
                  DiabPeriod periodBedtime, boolean isNotificationActive, int age, LatLng postLatLng,
                  String glycemiaRate, Date lastRecordDate) {
        this.id = id;
        this.pictureUrl = pictureUrl;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nickname = nickname;
        this.birthDate = birthDate;
        this.diabeteTypeId = diabeteTypeId;
        this.diabeteTypeOtherDescription = diabeteTypeOtherDescription;
        this.bloodGlucoseUnit = bloodGlucoseUnit;
        this.carbsUnit = carbsUnit;
        this.bloodGlucoseTarget = bloodGlucoseTarget;
        this.diagnosisYear = diagnoseYear;
        this.email = email;
        this.gender = gender;
        this.isUsePen = isUsePen;
        this.isUserPill = isUserPill;
        this.periodBreakfast = periodBreakfast;
        this.periodLunch = periodLunch;
        this.periodDinner = periodDinner;
        this.periodBedtime = periodBedtime;
        this.isNotificationActive = isNotificationActive;
        this.age = age;
        this.postLatLng = postLatLng;
        this.glycemiaRate = glycemiaRate;
        this.lastRecordDate = lastRecordDate;
    }

    public final int getAge() {
        return age;
    }

    /**
     * Every setter changes a field that hashCode reads. A Person held in a HashSet or used as a
     * HashMap key must be removed before any setter is called and put back afterwards, or later
     * lookups will miss it.
     */
    public final void setAge(int age) {
        this.age = age;
    }


    public final Date getBirthDate() {
        return birthDate;
    }

    public final void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }


    public final void setBloodGlucoseTarget(DiabTarget bloodGlucoseTarget)
    {
        this.bloodGlucoseTarget = bloodGlucoseTarget;
    }


    public final CarbUnit getCarbsUnit() {
        return carbsUnit;
    }

    public final void setCarbsUnit(CarbUnit carbsUnit) {
        this.carbsUnit = carbsUnit;
    }


    public final int getDiabeteTypeId() {
        return diabeteTypeId;
    }


    public final void setDiabeteTypeId(int diabeteTypeId) {
        this.diabeteTypeId = diabeteTypeId;
    }



    public final String getFirstName() {
        return firstName;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }


    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }


    public final String getLastName() {
        return lastName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final void setBloodGlucoseUnit(GlucoseUnit bloodGlucoseUnit) {
        this.bloodGlucoseUnit = bloodGlucoseUnit;
    }

    public final void setDiabeteTypeOtherDescription(String
                                                             diabeteTypeOtherDescription) {
        this.diabeteTypeOtherDescription = diabeteTypeOtherDescription;
    }


    public final void setDiagnosisYear(int diagnosisYear) {
        this.diagnosisYear = diagnosisYear;
    }

    public final void setEmail(String email) {
        this.email = email;
    }


    public final Gender getGender() {
        return gender;
    }

    public final void setGender(Gender gender) {
        this.gender = gender;
    }


    public final void setUsePen(boolean isUsePen) {
        this.isUsePen = isUsePen;
    }


    public final void setUserPill(boolean isUserPill) {
        this.isUserPill = isUserPill;
    }


    public final void setPeriodBreakfast(DiabPeriod periodBreakfast) {
        this.periodBreakfast = periodBreakfast;
    }


    public final void setPeriodLunch(DiabPeriod periodLunch) {
        this.periodLunch = periodLunch;
    }


    public final void setPeriodDinner(DiabPeriod periodDinner) {
        this.periodDinner = periodDinner;
    }


    public final void setPeriodBedtime(DiabPeriod periodBedtime) {
        this.periodBedtime = periodBedtime;
    }


    public final void setNotificationActive(boolean isNotificationActive) {
        this.isNotificationActive = isNotificationActive;
    }

    public final String getNickname() {
        return this.nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final LatLng getPostLatLng() {
        return this.postLatLng;
    }

    public final void setPostLatLng(LatLng postLatLng) {
        this.postLatLng = postLatLng;
    }

    public final void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public final String getGlycemiaRate() {
        return this.glycemiaRate;
    }

    public final void setGlycemiaRate(String glycemiaRate) {
        this.glycemiaRate = glycemiaRate;
    }

    public final Date getLastRecordDate() {
        return this.lastRecordDate;
    }

    public final void setLastRecordDate(Date lastRecordDate) {
        this.lastRecordDate = lastRecordDate;
    }

    /**
     * The mask 33554431 is 0x1FFFFFF, which has the low 25 bits set, one for each of the 25 value
     * arguments. Every argument is therefore replaced by its default, and the zeros and nulls
     * written here are never used. The trailing null only selects the mask constructor by its
     * signature.
     */
    public Person() {
        this(0, null, null, null, null, null, 0, null, null, null, null, 0, null, null, false, false, null, null, null, null, false, 0, null, null, null, 33554431, null);
    }

    // Every bit set in defaultsMask replaces the matching argument with its default value.
    public Person(int id, String pictureUrl, String firstName, String lastName, String nickname, Date birthDate,
            int diabeteTypeId, String diabeteTypeOtherDescription, GlucoseUnit bloodGlucoseUnit, CarbUnit carbsUnit,
            DiabTarget bloodGlucoseTarget, int diagnosisYear, String email, Gender gender, boolean isUsePen,
            boolean isUserPill, DiabPeriod periodBreakfast, DiabPeriod periodLunch, DiabPeriod periodDinner,
            DiabPeriod periodBedtime, boolean isNotificationActive, int age, LatLng postLatLng, String glycemiaRate,
            Date lastRecordDate, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit values run from 1 for id up to 0x1000000 for lastRecordDate, in parameter order. For
        // example, a mask of 0x21 (1 + 0x20) sets id to 0 and birthDate to null and keeps every
        // other argument as passed. Defaults are 0 for ints, false for booleans and null for every
        // reference, and marker is never read.
        this((defaultsMask & 1) != 0 ? 0 : id, (defaultsMask & 2) != 0 ? null : pictureUrl,
                (defaultsMask & 4) != 0 ? null : firstName, (defaultsMask & 8) != 0 ? null : lastName,
                (defaultsMask & 0x10) != 0 ? null : nickname, (defaultsMask & 0x20) != 0 ? null : birthDate,
                (defaultsMask & 0x40) != 0 ? 0 : diabeteTypeId,
                (defaultsMask & 0x80) != 0 ? null : diabeteTypeOtherDescription,
                (defaultsMask & 0x100) != 0 ? null : bloodGlucoseUnit, (defaultsMask & 0x200) != 0 ? null : carbsUnit,
                (defaultsMask & 0x400) != 0 ? null : bloodGlucoseTarget, (defaultsMask & 0x800) != 0 ? 0 : diagnosisYear,
                (defaultsMask & 0x1000) != 0 ? null : email, (defaultsMask & 0x2000) != 0 ? null : gender,
                (defaultsMask & 0x4000) != 0 ? false : isUsePen, (defaultsMask & 0x8000) != 0 ? false : isUserPill,
                (defaultsMask & 0x10000) != 0 ? null : periodBreakfast, (defaultsMask & 0x20000) != 0 ? null : periodLunch,
                (defaultsMask & 0x40000) != 0 ? null : periodDinner, (defaultsMask & 0x80000) != 0 ? null : periodBedtime,
                (defaultsMask & 0x100000) != 0 ? false : isNotificationActive, (defaultsMask & 0x200000) != 0 ? 0 : age,
                (defaultsMask & 0x400000) != 0 ? null : postLatLng, (defaultsMask & 0x800000) != 0 ? null : glycemiaRate,
                (defaultsMask & 0x1000000) != 0 ? null : lastRecordDate);
    }

    /**
     * Labels are written exactly as they appear here, including the leading "People(",
     * "pictureURL" and "diagnosYear". Anything that parses or matches this text must use these
     * spellings rather than the field names. Null fields print as the word null.
     */
    public String toString() {
        return "People(id=" + this.id + ", pictureURL=" + this.pictureUrl + ", firstName=" + this.firstName + ", lastName=" + this.lastName + ", nickname=" + this.nickname + ", birthDate=" + this.birthDate + ", diabeteTypeId=" + this.diabeteTypeId + ", diabeteTypeOtherDescription=" + this.diabeteTypeOtherDescription + ", bloodGlucoseUnit=" + this.bloodGlucoseUnit + ", carbsUnit=" + this.carbsUnit + ", bloodGlucoseTarget=" + this.bloodGlucoseTarget + ", diagnosYear=" + this.diagnosisYear + ", email=" + this.email + ", gender=" + this.gender + ", isUsePen=" + this.isUsePen + ", isUserPill=" + this.isUserPill + ", periodBreakfast=" + this.periodBreakfast + ", periodLunch=" + this.periodLunch + ", periodDinner=" + this.periodDinner + ", periodBedtime=" + this.periodBedtime + ", isNotificationActive=" + this.isNotificationActive + ", age=" + this.age + ", postLatLng=" + this.postLatLng + ", glycemiaRate=" + this.glycemiaRate + ", lastRecordDate=" + this.lastRecordDate + ")";
    }

    /**
     * Folds the fields in declaration order as result * 31 + h. Here h is 0 for null, 1 or 0 for a
     * boolean, the raw value for an int, and the field's own hashCode otherwise. The id term ends
     * up multiplied by 31 twenty-four times, and int overflow simply wraps. A Person from the
     * no-argument constructor hashes to 0, since every step adds 0 to 0.
     */
    public int hashCode() {
        int idValue = this.id;
        int result = idValue * 31;
        String text = this.pictureUrl;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.firstName;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.lastName;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.nickname;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        Date birth = this.birthDate;
        // The int diabeteTypeId is added right after birthDate's multiply. The separate multiply
        // on the next line keeps the pattern of one multiply per field, and the same merged form
        // recurs for diagnosisYear and age.
        result = (result + (birth != null ? birth.hashCode() : 0)) * 31 + this.diabeteTypeId;
        result *= 31;
        text = this.diabeteTypeOtherDescription;
        result += text != null ? text.hashCode() : 0;
        result *= 31;
        GlucoseUnit glucoseUnit = this.bloodGlucoseUnit;
        result += glucoseUnit != null ? glucoseUnit.hashCode() : 0;
        result *= 31;
        CarbUnit carbUnit = this.carbsUnit;
        result += carbUnit != null ? carbUnit.hashCode() : 0;
        result *= 31;
        DiabTarget target = this.bloodGlucoseTarget;
        result = (result + (target != null ? target.hashCode() : 0)) * 31 + this.diagnosisYear;
        result *= 31;
        text = this.email;
        result += text != null ? text.hashCode() : 0;
        result *= 31;
        Gender genderValue = this.gender;
        result += genderValue != null ? genderValue.hashCode() : 0;
        result *= 31;
        boolean penFlag = this.isUsePen;
        result += penFlag ? 1 : 0;
        result *= 31;
        boolean flag = this.isUserPill;
        result += flag ? 1 : 0;
        result *= 31;
        DiabPeriod period = this.periodBreakfast;
        result += period != null ? period.hashCode() : 0;
        result *= 31;
        period = this.periodLunch;
        result += period != null ? period.hashCode() : 0;
        result *= 31;
        period = this.periodDinner;
        result += period != null ? period.hashCode() : 0;
        result *= 31;
        period = this.periodBedtime;
        result += period != null ? period.hashCode() : 0;
        result *= 31;
        flag = this.isNotificationActive;
        result = (result + (flag ? 1 : 0)) * 31 + this.age;
        result *= 31;
        LatLng latLng = this.postLatLng;
        result += latLng != null ? latLng.hashCode() : 0;
        result *= 31;
        text = this.glycemiaRate;
        result += text != null ? text.hashCode() : 0;
        result *= 31;
        Date lastDate = this.lastRecordDate;
        return result + (lastDate != null ? lastDate.hashCode() : 0);
    }

    /**
     * Returns true at once for the same instance and false for null or any non-Person. Otherwise
     * all 25 fields must match: ints and booleans with ==, references through Intrinsics.areEqual,
     * which treats two nulls as equal and otherwise calls equals on the first value. Two distinct
     * Date objects holding the same instant therefore still count as equal.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Person) {
                Person person = (Person)other;
                if (this.id == person.id && Intrinsics.areEqual(this.pictureUrl, person.pictureUrl) && Intrinsics.areEqual(this.firstName, person.firstName) && Intrinsics.areEqual(this.lastName, person.lastName) && Intrinsics.areEqual(this.nickname, person.nickname) && Intrinsics.areEqual(this.birthDate, person.birthDate) && this.diabeteTypeId == person.diabeteTypeId && Intrinsics.areEqual(this.diabeteTypeOtherDescription, person.diabeteTypeOtherDescription) && Intrinsics.areEqual(this.bloodGlucoseUnit, person.bloodGlucoseUnit) && Intrinsics.areEqual(this.carbsUnit, person.carbsUnit) && Intrinsics.areEqual(this.bloodGlucoseTarget, person.bloodGlucoseTarget) && this.diagnosisYear == person.diagnosisYear && Intrinsics.areEqual(this.email, person.email) && Intrinsics.areEqual(this.gender, person.gender) && this.isUsePen == person.isUsePen && this.isUserPill == person.isUserPill && Intrinsics.areEqual(this.periodBreakfast, person.periodBreakfast) && Intrinsics.areEqual(this.periodLunch, person.periodLunch) && Intrinsics.areEqual(this.periodDinner, person.periodDinner) && Intrinsics.areEqual(this.periodBedtime, person.periodBedtime) && this.isNotificationActive == person.isNotificationActive && this.age == person.age && Intrinsics.areEqual(this.postLatLng, person.postLatLng) && Intrinsics.areEqual(this.glycemiaRate, person.glycemiaRate) && Intrinsics.areEqual(this.lastRecordDate, person.lastRecordDate)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

}
