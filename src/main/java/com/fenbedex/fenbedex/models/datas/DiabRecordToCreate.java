/*
 * Mutable holder for one diabetes entry being prepared for creation: a date, glycemia, fast and
 * slow insulin doses, a meal description with carbs, activity steps and minutes, picture strings,
 * weight, bmi, basal rate, several product ids and a JSON memo. An instance is built empty through
 * the no-argument constructor or filled through the full constructor, then completed with setters.
 * The memo is filled through the MemoHolder.MemoActions helpers, which serialise a MemoData and
 * hand the string back through setMemo. equals and hashCode cover all twenty fields, so an
 * instance used as a map key or set element must not be changed while stored.
 */
package com.fenbedex.fenbedex.models.datas;

import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiabRecordToCreate implements MemoHolder {
    private int recordId;

    private Date date;

    private Float glycemia;
    private Float fastInsulin;
    private Float slowInsulin;

    private String mealDescription;
    private Integer carbs;

    private Integer activitySteps;
    private Integer activityMinutes;

    private ArrayList<String> pictures;

    private Float weight;

    @Nullable private String serialNumber;
    private Integer fastInsulinProductId;
    private Integer slowInsulinProductId;
    private Integer glucoseProductId;
    private Float bmi;
    private Float basalRate;
    private Integer productPumpId;

    private String memo;

    /**
     * Only the constructors set this field and no setter exists, so a record's completeness cannot
     * change after creation.
     */
    private final boolean complete;

    /**
     * Passes mask 1048575, which is 0xFFFFF with all twenty low bits set, to the mask constructor,
     * so every argument is replaced: recordId becomes 0, every object field null and complete
     * false.
     */
    public DiabRecordToCreate() {
        this(0, null, null, null, null,
                null, null, null, null, null, null,
                null, null, null, null,
                null, null, null, null, false,
                1048575, null
        );
    }

    /**
     * Parameters follow field order except serialNumber, which comes right after pictures, and
     * weight, which follows glucoseProductID; the mask bits use this parameter order. Arguments
     * are stored without checks, so any object field may be null.
     */
    public DiabRecordToCreate(
            final int recordId,
            final Date date,
            final Float glycemia,
            final Float fastInsulin,
            final Float slowInsulin,
            final String mealDescription,
            final Integer carbs,
            final Integer activitySteps,
            final Integer activityMinutes,
            final ArrayList<String> pictures,
            final String serialNumber,
            final Integer fastInsulinProductID,
            final Integer slowInsulinProductID,
            final Integer glucoseProductID,
            final Float weight,
            final Float bmi,
            final Float basalRate,
            final Integer productPumpId,
            final String memo,
            final boolean complete
    ) {
        super();
        this.recordId = recordId;
        this.date = date;
        this.glycemia = glycemia;
        this.fastInsulin = fastInsulin;
        this.slowInsulin = slowInsulin;
        this.mealDescription = mealDescription;
        this.carbs = carbs;
        this.activitySteps = activitySteps;
        this.activityMinutes = activityMinutes;
        // Keeps the caller's list itself, so later changes to that list also change this record,
        // its equality and its hash.
        this.pictures = pictures;
        this.serialNumber = serialNumber;
        this.fastInsulinProductId = fastInsulinProductID;
        this.slowInsulinProductId = slowInsulinProductID;
        this.glucoseProductId = glucoseProductID;
        this.weight = weight;
        this.bmi = bmi;
        this.basalRate = basalRate;
        this.productPumpId = productPumpId;
        this.memo = memo;
        this.complete = complete;
    }

    /**
     * Chaque bit de mask positionné remplace le paramètre correspondant par sa valeur par défaut
     * (0, null ou false).
     */
    public DiabRecordToCreate(
            final int recordId,
            final Date date,
            final Float glycemia,
            final Float fastInsulin,
            final Float slowInsulin,
            final String mealDescription,
            final Integer carbs,
            final Integer activitySteps,
            final Integer activityMinutes,
            final ArrayList<String> pictures,
            final String serialNumber,
            final Integer fastInsulinProductID,
            final Integer slowInsulinProductID,
            final Integer glucoseProductID,
            final Float weight,
            final Float bmi,
            final Float basalRate,
            final Integer productPumpId,
            final String memo,
            final boolean complete,
            final int mask,
            final DefaultConstructorMarker marker
    ) {
        // Bit n of mask matches the n-th parameter counted from 0, from 0x1 for recordId up to
        // 0x80000 for complete. For example, mask 0x44 (0x4 | 0x40) turns glycemia and carbs into
        // null and keeps every other argument; bits above 0x80000 have no effect and marker is
        // never read.
        this((mask & 0x1) != 0 ? 0 : recordId,
                (mask & 0x2) != 0 ? null : date,
                (mask & 0x4) != 0 ? null : glycemia,
                (mask & 0x8) != 0 ? null : fastInsulin,
                (mask & 0x10) != 0 ? null : slowInsulin,
                (mask & 0x20) != 0 ? null : mealDescription,
                (mask & 0x40) != 0 ? null : carbs,
                (mask & 0x80) != 0 ? null : activitySteps,
                (mask & 0x100) != 0 ? null : activityMinutes,
                (mask & 0x200) != 0 ? null : pictures,
                (mask & 0x400) != 0 ? null : serialNumber,
                (mask & 0x800) != 0 ? null : fastInsulinProductID,
                (mask & 0x1000) != 0 ? null : slowInsulinProductID,
                (mask & 0x2000) != 0 ? null : glucoseProductID,
                (mask & 0x4000) != 0 ? null : weight,
                (mask & 0x8000) != 0 ? null : bmi,
                (mask & 0x10000) != 0 ? null : basalRate,
                (mask & 0x20000) != 0 ? null : productPumpId,
                (mask & 0x40000) != 0 ? null : memo,
                (mask & 0x80000) != 0 ? false : complete);
    }

    /**
     * Lists every field except complete, so two records that differ only in completeness print the
     * same.
     */
    @Override public String toString() {
        return "DiabRecordToCreate{" +
                "id=" + recordId +
                ", date=" + date +
                ", glycemia=" + glycemia +
                ", fastInsulin=" + fastInsulin +
                ", slowInsuline=" + slowInsulin +
                ", mealDescription='" + mealDescription + '\'' +
                ", carbs=" + carbs +
                ", activitySteps=" + activitySteps +
                ", activityMinutes=" + activityMinutes +
                ", pictures=" + pictures +
                ", serialNumber='" + serialNumber + '\'' +
                ", fastInsulinProductID=" + fastInsulinProductId +
                ", slowInsulinProductID=" + slowInsulinProductId +
                ", glucoseProductID=" + glucoseProductId +
                ", weight=" + weight +
                ", bmi=" + bmi +
                ", basalRate=" + basalRate +
                ", productPumpId=" + productPumpId +
                ", memo=" + memo +
                '}';
    }

    @Nullable public Integer getSlowInsulinProductId() {
        return slowInsulinProductId;
    }

    @Nullable public Float getSlowInsulin() {
        return slowInsulin;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setActivityMinutes(Integer activityMinutes) {
        this.activityMinutes = activityMinutes;
    }

    public void setActivitySteps(Integer activitySteps) {
        this.activitySteps = activitySteps;
    }

    public void setBasalRate(Float basalRate) {
        this.basalRate = basalRate;
    }

    public void setBmi(Float bmi) {
        this.bmi = bmi;
    }

    public void setCarbs(Integer carbs) {
        this.carbs = carbs;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFastInsulin(Float fastInsulin) {
        this.fastInsulin = fastInsulin;
    }

    public void setFastInsulinProductId(Integer fastInsulinProductId) {
        this.fastInsulinProductId = fastInsulinProductId;
    }

    public void setGlucoseProductId(Integer glucoseProductId) {
        this.glucoseProductId = glucoseProductId;
    }

    public void setGlycemia(Float glycemia) {
        this.glycemia = glycemia;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setMealDescription(String mealDescription) {
        this.mealDescription = mealDescription;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures;
    }

    public void setProductPumpId(Integer productPumpId) {
        this.productPumpId = productPumpId;
    }

    public void setSlowInsulinProductId(Integer slowInsulinProductId) {
        this.slowInsulinProductId = slowInsulinProductId;
    }

    public void setSlowInsulin(Float slowInsulin) {
        this.slowInsulin = slowInsulin;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    /**
     * Replaces any memo with the JSON of a default MemoData; if serialisation throws a
     * JSONException, the stack trace is printed and the old memo stays.
     */
    public void resetMemo() {
        MemoHolder.MemoActions.resetMemo(this);
    }

    /**
     * Stores the default memo JSON with only the device replaced; an empty device leaves the
     * device key out of the JSON.
     */
    public void setMemoDevice(@NotNull final String device) {
        MemoHolder.MemoActions.setMemoDevice(this, device);
    }

    /**
     * Same as setMemoDevice, but also replaces the source, which always appears in the JSON even
     * when empty.
     */
    public void setMemoDeviceAndSource(@NotNull final String device, @NotNull final String source) {
        MemoHolder.MemoActions.setMemoDeviceAndSource(this, device, source);
    }

    @Nullable public Integer getActivityMinutes() {
        return activityMinutes;
    }

    @Nullable public Integer getActivitySteps() {
        return activitySteps;
    }

    /**
     * Two records are equal only when the other object is also a DiabRecordToCreate and all twenty
     * fields match, checked in declaration order and stopping at the first difference.
     */
    @Override public boolean equals(@Nullable Object o) {
        if (this == o) return true;

        if (!(o instanceof DiabRecordToCreate)) return false;

        final DiabRecordToCreate that = (DiabRecordToCreate) o;

        if (getRecordId() != that.getRecordId()) return false;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the first
        // value, so the Float fields compare through Float.equals, where 0.0f and -0.0f differ.
        if (!Intrinsics.areEqual(getDate(), that.getDate())) return false;
        if (!Intrinsics.areEqual(getGlycemia(), that.getGlycemia())) return false;
        if (!Intrinsics.areEqual(getFastInsulin(), that.getFastInsulin())) return false;
        if (!Intrinsics.areEqual(getSlowInsulin(), that.getSlowInsulin())) return false;
        if (!Intrinsics.areEqual(getMealDescription(), that.getMealDescription())) return false;
        if (!Intrinsics.areEqual(getCarbs(), that.getCarbs())) return false;
        if (!Intrinsics.areEqual(getActivitySteps(), that.getActivitySteps())) return false;
        if (!Intrinsics.areEqual(getActivityMinutes(), that.getActivityMinutes())) return false;
        // Lists compare element by element in order, so the same pictures in another order make
        // two records unequal.
        if (!Intrinsics.areEqual(getPictures(), that.getPictures())) return false;
        if (!Intrinsics.areEqual(getSerialNumber(), that.getSerialNumber())) return false;
        if (!Intrinsics.areEqual(getFastInsulinProductId(), that.getFastInsulinProductId()))
            return false;
        if (!Intrinsics.areEqual(getSlowInsulinProductId(), that.getSlowInsulinProductId()))
            return false;
        if (!Intrinsics.areEqual(getGlucoseProductId(), that.getGlucoseProductId())) return false;
        if (!Intrinsics.areEqual(getWeight(), that.getWeight())) return false;
        if (!Intrinsics.areEqual(getBmi(), that.getBmi())) return false;
        if (!Intrinsics.areEqual(getBasalRate(), that.getBasalRate())) return false;
        if (!Intrinsics.areEqual(getProductPumpId(), that.getProductPumpId())) return false;
        if (!Intrinsics.areEqual(getMemo(), that.getMemo())) return false;

        return isComplete() == that.isComplete();
    }

    @Nullable public Float getBasalRate() {
        return basalRate;
    }

    @Nullable public Integer getCarbs() {
        return carbs;
    }

    /**
     * Folds in every field that equals compares, in the same order, with the usual 31 multiplier,
     * so equal records give equal hashes; a null field adds 0. For example, recordId 2 with every
     * other field null or false gives 2 times 31 to the nineteenth power, wrapped by int overflow.
     */
    @Override public int hashCode() {
        int result = getRecordId();
        result = 31 * result + (getDate() != null ? getDate().hashCode() : 0);
        result = 31 * result + (getGlycemia() != null ? getGlycemia().hashCode() : 0);
        result = 31 * result + (getFastInsulin() != null ? getFastInsulin().hashCode() : 0);
        result = 31 * result + (getSlowInsulin() != null ? getSlowInsulin().hashCode() : 0);
        result = 31 * result + (getMealDescription() != null ? getMealDescription().hashCode() : 0);
        result = 31 * result + (getCarbs() != null ? getCarbs().hashCode() : 0);
        result = 31 * result + (getActivitySteps() != null ? getActivitySteps().hashCode() : 0);
        result = 31 * result + (getActivityMinutes() != null ? getActivityMinutes().hashCode() : 0);
        result = 31 * result + (getPictures() != null ? getPictures().hashCode() : 0);
        result = 31 * result + (getSerialNumber() != null ? getSerialNumber().hashCode() : 0);
        result = 31 * result + (getFastInsulinProductId() != null ? getFastInsulinProductId().hashCode() : 0);
        result =
                31 * result + (getSlowInsulinProductId() != null ? getSlowInsulinProductId().hashCode() : 0);
        result = 31 * result + (getGlucoseProductId() != null ? getGlucoseProductId().hashCode() : 0);
        result = 31 * result + (getWeight() != null ? getWeight().hashCode() : 0);
        result = 31 * result + (getBmi() != null ? getBmi().hashCode() : 0);
        result = 31 * result + (getBasalRate() != null ? getBasalRate().hashCode() : 0);
        result = 31 * result + (getProductPumpId() != null ? getProductPumpId().hashCode() : 0);
        result = 31 * result + (getMemo() != null ? getMemo().hashCode() : 0);
        // The last step of the fold: complete adds 1 when true and 0 when false.
        result = 31 * result + (isComplete() ? 1 : 0);
        return result;
    }

    /**
     * The MemoActions helpers pass a serialised MemoData here; any string, null included, is
     * stored as given.
     */
    @Override public void setMemo(String memo) {
        this.memo = memo;
    }

    @Nullable public Date getDate() {
        return date;
    }

    @Nullable public Float getGlycemia() {
        return glycemia;
    }

    @Nullable public Integer getFastInsulinProductId() {
        return fastInsulinProductId;
    }

    @Nullable public Float getWeight() {
        return weight;
    }

    @Nullable public Integer getGlucoseProductId() {
        return glucoseProductId;
    }

    /**
     * Obtient la quantité d'insuline rapide
     * @return la valeur d'insuline rapide
     */
    @Nullable public Float getFastInsulin() {
        return fastInsulin;
    }

    @Nullable public Float getBmi() {
        return bmi;
    }

    /**
     * Primitive, so a record built with the no-argument constructor reports 0 rather than null.
     */
    public int getRecordId() {
        return recordId;
    }

    @Nullable
    public String getMealDescription() {
        return mealDescription;
    }

    @Nullable public String getMemo() {
        return memo;
    }

    @Nullable public ArrayList<String> getPictures() {
        return pictures;
    }

    @Nullable public Integer getProductPumpId() {
        return productPumpId;
    }

    @Nullable public String getSerialNumber() {
        return serialNumber;
    }
}
