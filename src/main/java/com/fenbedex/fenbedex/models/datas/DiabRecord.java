/*
 * Gathers one logbook entry: a server id, a date, and optional parts for glucose, carbs with a
 * meal description and pictures, slow and fast insulin, basal rate, rate percentage, duration,
 * pump, activity time and steps, weight and BMI. Each object part is a plain reference that stays
 * null until its setter is called, so readers must expect any mix of parts. Several getters are
 * aliases over one field, so a value set once is seen under every alias name.
 */
package com.fenbedex.fenbedex.models.datas;

import java.util.ArrayList;
import java.util.Date;

/**
 * A logbook record as the server keeps it.
 */
public class DiabRecord implements DiabRecord2 {
    private int serverId;
    private Date date;
    private GlucoseData dataGlucose;
    private CarbData dataCarb;
    private String mealDescription;
    private ArrayList<PictureData> dataPictures;
    private InsulinSlowData dataInsulineSlow;
    private InsulinFastData dataInsulineFast;
    private BasalRateData dataBasalRate;
    private RatePercentageData dataRatePercentage;
    private DurationData dataDuration;
    /**
     * The pump id is a primitive, so it reads 0 when never set rather than null.
     */
    private int pumpId;
    private ActivityTimeData dataActivityTime;
    private ActivityStepData dataActivityStep;
    private Float weight;
    private Float bmi;

    public int getServerId() { return serverId; }
    public void setServerId(int serverId) { this.serverId = serverId; }
    public Date getDate() { return date; }
    /**
     * getDisplayDate returns the stored date unchanged, the same reference as getDate.
     */
    public Date getDisplayDate() { return date; }
    public void setDate(Date date) { this.date = date; }

    public GlucoseData getMeasurement() { return dataGlucose; }
    public GlucoseData getGlucoseData() { return dataGlucose; }
    public GlucoseData getGlucose() { return dataGlucose; }
    public void setDataGlucose(GlucoseData data) { dataGlucose = data; }
    /**
     * A record counts as valid only when it holds a glucose measurement; every other part may
     * still be null.
     */
    public boolean isValid() { return dataGlucose != null; }

    public CarbData getMeal() { return dataCarb; }
    public void setDataCarb(CarbData data) { dataCarb = data; }
    public String getMealDescription() { return mealDescription; }
    public void setMealDescription(String description) { mealDescription = description; }
    public ArrayList<PictureData> getItems() { return dataPictures; }
    public void setDataPictures(ArrayList<PictureData> pictures) { dataPictures = pictures; }

    /**
     * getActivity returns the fast insulin part, not the activity time or step data, which are
     * read through getDataActivityTime and getDataActivityStep.
     */
    public InsulinFastData getActivity() { return dataInsulineFast; }
    public InsulinFastData getInsulinFast() { return dataInsulineFast; }
    public InsulinFastData getFastInsulinData() { return dataInsulineFast; }
    public void setDataInsulineFast(InsulinFastData data) { dataInsulineFast = data; }
    public InsulinSlowData getInsulin() { return dataInsulineSlow; }
    public InsulinSlowData getSlowInsulinData() { return dataInsulineSlow; }
    public void setDataInsulineSlow(InsulinSlowData data) { dataInsulineSlow = data; }
    public BasalRateData getDataBasalRate() { return dataBasalRate; }
    public void setDataBasalRate(BasalRateData data) { dataBasalRate = data; }
    public RatePercentageData getDataRatePercentage() { return dataRatePercentage; }
    public void setDataRatePercentage(RatePercentageData data) { dataRatePercentage = data; }
    public DurationData getDataDuration() { return dataDuration; }
    public void setDataDuration(DurationData data) { dataDuration = data; }
    public int getPumpId() { return pumpId; }
    public void setPumpId(int pumpId) { this.pumpId = pumpId; }

    public ActivityTimeData getDataActivityTime() { return dataActivityTime; }
    public void setDataActivityTime(ActivityTimeData data) { dataActivityTime = data; }
    public ActivityStepData getDataActivityStep() { return dataActivityStep; }
    public void setDataActivityStep(ActivityStepData data) { dataActivityStep = data; }

    /**
     * Weight and BMI are boxed, so they read null until set; the setters take primitive floats, so
     * once a value is set it cannot be put back to null through them.
     */
    public Float getWeight() { return weight; }
    public void setWeight(float weight) { this.weight = weight; }
    public Float getBmi() { return bmi; }
    public void setBmi(float bmi) { this.bmi = bmi; }
}
