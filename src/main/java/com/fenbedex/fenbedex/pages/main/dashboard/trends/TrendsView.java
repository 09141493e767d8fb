/*
 * Callbacks through which the presenter pushes trend data into the screen, plus the presenter
 * hand-off inherited from ValueCallback.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.trends;

import com.fenbedex.fenbedex.views.base.ValueCallback;

import java.util.List;

public interface TrendsView extends ValueCallback<TrendsPresenter> {

    /**
     * Carries every figure at once; the fragment pads the labels list in place.
     */
    void showTrends(String unitName, float maxValue, String total, String numberOfDose, String numberOfFastDose, String numberOfSlowDose, String carbs, String predictedFloat, float[] data, float bgLTEHPlaceHolderData, float bgGTEHPlaceHolderData, float bgLTELPlaceHolderData, float bgGTELPlaceHolderData, float bgLTEZPlaceHolderData, String steps, String goalAchievedAt, String activityTime, boolean shouldUpdateWeightChart,String weightUnit,float weightMinValue,float weightMaxValue,List<String> labels, float[] weightData);

    /**
     * One min/max pair per range; a max below its min is drawn wrapping past midnight.
     */
    void showGlucoseBGRanges(float hypoglycemicMin, float hypoglycemicMax, float hyperglycemiaInRangeMin, float hyperglycemiaInRangeMax, float hyperglycemiaOutOfRangeMin, float hyperglycemiaOutOfRangeMax);
}
