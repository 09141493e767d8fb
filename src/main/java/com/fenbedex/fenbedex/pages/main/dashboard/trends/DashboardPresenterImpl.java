/*
 * Builds the numbers and labels for a dashboard trends screen from the stored diary records and
 * hands them to a TrendsView. setSelectedDays walks the records newest first inside a window of
 * dayCount days. As it goes it sums glucose, insulin, carbohydrate, step, activity and weight
 * values per day, sums glucose per hour of the day, and counts glucose readings per range; it then
 * formats everything for the user's units and calls view.showTrends once. startUpdates registers
 * the presenter with two observable singletons, and each notification reruns setSelectedDays with
 * the current dayCount until stopUpdates removes it again. loadWeightData separately pushes the
 * profile's meal target ranges to the view, but only when they differ from the last ones it sent.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.trends;

import android.text.TextUtils;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.monogram.ImperialConverter;
import com.fenbedex.fenbedex.models.datas.CarbData;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.InsulinFastData;
import com.fenbedex.fenbedex.models.datas.InsulinSlowData;
import com.fenbedex.fenbedex.observers.UserObserver;
import com.fenbedex.fenbedex.observers.UserRecordsObserver;
import com.fenbedex.fenbedex.profile.User;
import com.fenbedex.fenbedex.profile.UserProfile;
import com.google.android.gms.common.internal.Preconditions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DashboardPresenterImpl implements TrendsPresenter, Observer {
    private final TrendsView view;
    /**
     * Target ranges last sent to the view by loadWeightData, in hours; they start at 0 and are
     * compared on each call so unchanged ranges are not sent again.
     */
    private float lastRange1Min, lastRange2Min, lastRange3Min, lastRange4Min, lastRange1Max, lastRange2Max, lastRange3Max, lastRange4Max;
    private SimpleDateFormat dayLabelFormat = new SimpleDateFormat("M/dd");
    /**
     * 24-hour format, so hourOf yields 0 to 23, which is used directly as an index into the hourly
     * glucose arrays.
     */
    private SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    /**
     * At most one decimal digit with no trailing zero, e.g. 12.34 gives "12.3" and 12.0 gives
     * "12".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.#");
    /**
     * Length of the window in days, ending today; setSelectedDays overwrites it, and update and
     * refreshData reuse the last value.
     */
    private int dayCount = 7;

    public DashboardPresenterImpl(TrendsView generalView) {
        Preconditions.checkNotNull(generalView, "generalView cannot be null!");
        this.view = generalView;
        // Gives the view a reference to this presenter as soon as the presenter is built.
        this.view.onResult(this);
    }

    //index of the day of the date in the selected range, 0 being the oldest day
    private int dayIndex(Date date, Date today) {
        // Formatting and then parsing back drops the time of day, so both dates become local
        // midnights and only whole calendar days are compared.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date day;
        Date currentDay;
        try {
            day = dayFormat.parse(dayFormat.format(date));
            currentDay = dayFormat.parse(dayFormat.format(today));
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the record falls into slot 0, the oldest day.
            return 0;
        }
        // Rounding absorbs days of 23 or 25 hours. Example: dayCount 7 and a record two days ago
        // give daysBetween 2 and index 4; a record from today gives index 6.
        long daysBetween = Math.round((currentDay.getTime() - day.getTime()) / 86400000.0);
        return dayCount - 1 - (int) daysBetween;
    }

    private int hourOf(Date date) {
        return Integer.valueOf(hourFormat.format(date.getTime()));
    }

    /**
     * The hour and minute split recombines to the same total, so the result is minuteArg / 60 as a
     * float, e.g. 90 gives 1.5.
     */
    private float minutesToHours(int minuteArg) {
        int hours = minuteArg / 60;
        int minutes = minuteArg % 60;
        return (float) (hours * 60 + minutes) * (1.0f / 60.0f);
    }

    private List<String> buildDayLabels() {
        List<String> dayLabels = new ArrayList<>();
        Calendar date = Calendar.getInstance();
        // Starts dayCount - 1 days back, so the labels run from the oldest day up to today,
        // matching the order dayIndex uses for the weight values.
        date.add(Calendar.DAY_OF_YEAR, -dayCount+1);
        for (int i = 0; i < dayCount; i++) {
            String day = dayLabelFormat.format(date.getTime());
            dayLabels.add(day);
            date.add(Calendar.DAY_OF_YEAR, 1);
        }
        return dayLabels;
    }

    @Override
    public void startUpdates() {
        // Both observables call update on this presenter, which recomputes the trends; stopUpdates
        // must undo this registration.
        UserObserver.obtainInstance().addObserver(this);
        UserRecordsObserver.obtainInstance().addObserver(this);
    }

    @Override
    public void refreshData(){
        // Recomputes everything for the current window length.
        setSelectedDays(dayCount);
    }

    @Override
    public void stopUpdates() {
        UserObserver.obtainInstance().deleteObserver(this);
        UserRecordsObserver.obtainInstance().deleteObserver(this);
    }

    @Override
    public void loadWeightData() {
        // The four meal targets are read in minutes and converted to hours before being compared
        // with the cached values.
        UserProfile userProfile = AppState.getInstance().getPrimaryConfig().getProfile();

        float r1Max = minutesToHours(userProfile.getBreakfastTarget().getMax());
        float r1Min = minutesToHours(userProfile.getBreakfastTarget().getMin());

        float r2Max = minutesToHours(userProfile.getLunchTarget().getMax());
        float r2Min = minutesToHours(userProfile.getLunchTarget().getMin());

        float r3Max = minutesToHours(userProfile.getDinnerTarget().getMax());
        float r3Min = minutesToHours(userProfile.getDinnerTarget().getMin());

        float r4Max = minutesToHours(userProfile.getSnackTarget().getMax());
        float r4Min = minutesToHours(userProfile.getSnackTarget().getMin());

        boolean equals = //check if target ranges have been modified since last call to this method
                (lastRange1Max == r1Max &&
                 lastRange1Min == r1Min &&
                 lastRange2Max == r2Max &&
                 lastRange2Min == r2Min &&
                 lastRange3Max == r3Max &&
                 lastRange3Min == r3Min &&
                 lastRange4Max == r4Max &&
                 lastRange4Min == r4Min);

        // Because the cache starts at 0, the first call sends the ranges unless every target is 0.
        if (!equals) {
            lastRange1Max = r1Max; lastRange1Min = r1Min;
            lastRange2Max = r2Max; lastRange2Min = r2Min;
            lastRange3Max = r3Max; lastRange3Min = r3Min;
            lastRange4Max = r4Max; lastRange4Min = r4Min;
            // Only the first three ranges are passed to the view; the fourth is cached but not
            // shown.
            view.showGlucoseBGRanges(r1Min, r1Max, r2Min, r2Max, r3Min, r3Max);
        }
    }

    @Override
    public int getSelectedDays() {
        return dayCount;
    }

    @Override
    public void setSelectedDays(int days) {
        // Every call rebuilds all accumulators from scratch, so repeated calls from update do not
        // add to earlier totals.
        this.dayCount = days;
        List<Float> sumGlucoseDayList = new ArrayList<>();
        List<Float> countGlucoseDayList = new ArrayList<>();
        List<Float> sumFastUnitsDayList = new ArrayList<>();
        List<Float> countFastUnitsDayList = new ArrayList<>();
        List<Float> sumSlowUnitsDayList = new ArrayList<>();
        List<Float> countSlowUnitsDayList = new ArrayList<>();
        List<Float> totalGramsDayList = new ArrayList<>();
        // 25 slots, though hourOf only fills 0 to 23; slot 24 always stays 0.
        float glucoseSummationByHour[] = new float[25];
        int glucoseCountByHour[] = new int[25];
        List<Float> totalStepsDayList = new ArrayList<>();
        List<Float> totalWeightTargetDayList = new ArrayList<>();
        // Unlike the lists, weight is stored per calendar day of the window via dayIndex, with
        // index 0 the oldest day and dayCount - 1 today.
        float[] weightPerDaySum = new float[dayCount];
        float[] weightPerDayCount = new float[dayCount];
        List<DiabRecord> records = AppState.getInstance().getProfiles();

        //statistic of the glucose
        int countGlucose = 0; //glucose total number
        float glucose = 0;//single glucose
        float glucoseBelow54 = 0f; // glucose <= 54
        float glucose54_69 = 0f; // glucose >54 && <=69
        float glucoseInTarget = 0f; // glucose >=70 && <=180
        float glucose181_250 = 0f; // glucose >=181 && <=250
        float glucoseAbove250 = 0f; // any other glucose

        //day of the previous record of each series
        Calendar datePrecFastActInsulin = null;
        Calendar datePrecSlowActInsulin  = null;
        Calendar datePrecCarbohydrates = null;
        Calendar datePrecGlucose = null;
        Calendar dateStartOfWeek = Calendar.getInstance();
        // The cutoff keeps the current time of day, so on the oldest day only records at or after
        // that time are taken.
        dateStartOfWeek.add(Calendar.DAY_OF_YEAR, -this.dayCount + 1);
        Calendar dateEndOfWeek = Calendar.getInstance();
        dateEndOfWeek.get(Calendar.DAY_OF_YEAR);

        //defining indexes of the lists
        int indexGlucoseDay = -1;
        int indexFastUnitsDay = -1;
        int indexSlowUnitsDay = -1;
        int indexCarbohydratesDay = -1;

        Calendar datePrecActivityStep = null;
        Calendar datePrecActivityWeight = null;

        int indexDataActivityStepDay = -1;
        int indexDataActivityWeightDay = -1;


        for (DiabRecord userRecord : records) {
            Calendar dateNewRecord = Calendar.getInstance();
            dateNewRecord.setTime(userRecord.getDate());
            // The loop stops at the first record older than the cutoff, so records must be ordered
            // newest first or later ones are never reached.
            if (dateStartOfWeek.after(dateNewRecord)) break;

            int hourInDay = hourOf(userRecord.getDate());
            //check if CONTINUOUS MONITORING option is enabled
            if (AppState.getInstance().hasContinuousMonitoring()) {
                // With continuous monitoring only nonzero measurements whose type code is 85 are
                // counted.
                if (userRecord.getMeasurement() != null && userRecord.getMeasurement().getValue() != 0 && userRecord.getMeasurement().getType() != null
                        && userRecord.getMeasurement().getType().getCode() == 85) {

                    // A new day slot opens when the day of year differs from this series' previous
                    // record.
                    if (datePrecGlucose == null || datePrecGlucose.get(Calendar.DAY_OF_YEAR) != dateNewRecord.get(Calendar.DAY_OF_YEAR)) {
                        indexGlucoseDay++;
                        datePrecGlucose = dateNewRecord;
                    }

                    glucose = userRecord.getMeasurement().getValue();

                    // Adds a new slot the first time a day is seen, otherwise adds the value into
                    // that day's slot.
                    if (sumGlucoseDayList.size() < indexGlucoseDay + 1)
                        sumGlucoseDayList.add(glucose);
                    else sumGlucoseDayList.set(indexGlucoseDay, sumGlucoseDayList.get(indexGlucoseDay) + glucose);

                    if (countGlucoseDayList.size() < indexGlucoseDay + 1)
                        countGlucoseDayList.add(1f);
                    else
                        countGlucoseDayList.set(indexGlucoseDay, countGlucoseDayList.get(indexGlucoseDay) + 1);

                    glucoseSummationByHour[hourInDay] += glucose;
                    glucoseCountByHour[hourInDay] += 1;
                    countGlucose++;

                    // A reading of exactly 54 lands in the first bucket, and 180 counts as in
                    // target.
                    if ( glucose <= 54f )  //BELOW 54
                        glucoseBelow54++;
                    else if ( glucose >= 54f && glucose < 70f) //FROM 54 TO 69
                        glucose54_69++;
                    else if ( glucose >= 70f && glucose <= 180f )  //IN TARGET 70-180
                        glucoseInTarget++;
                    else if ( glucose > 180f && glucose <= 250f )  //FROM 181 TO 250
                        glucose181_250++;
                    else glucoseAbove250++;
                }
            } else if (userRecord.getMeasurement() != null && userRecord.getMeasurement().getValue() != 0 && userRecord.getMeasurement().getType() == null) {

                // Without continuous monitoring only nonzero measurements that have no type are
                // counted, with the same daily, hourly and bucket bookkeeping as above.
                if (datePrecGlucose == null || datePrecGlucose.get(Calendar.DAY_OF_YEAR) != dateNewRecord.get(Calendar.DAY_OF_YEAR)) {
                    indexGlucoseDay++;
                    datePrecGlucose = dateNewRecord;
                }

                glucose = userRecord.getMeasurement().getValue();

                if (sumGlucoseDayList.size() < indexGlucoseDay + 1)
                    sumGlucoseDayList.add(glucose);
                else
                    sumGlucoseDayList.set(indexGlucoseDay, sumGlucoseDayList.get(indexGlucoseDay) + glucose);

                if (countGlucoseDayList.size() < indexGlucoseDay + 1)
                    countGlucoseDayList.add(1f);
                else
                    countGlucoseDayList.set(indexGlucoseDay, countGlucoseDayList.get(indexGlucoseDay) + 1);

                glucoseSummationByHour[hourInDay] += glucose;
                glucoseCountByHour[hourInDay] += 1;
                countGlucose++;

                if ( glucose <= 54f )  //BELOW 54
                    glucoseBelow54++;
                else if ( glucose >= 54f && glucose < 70f) //FROM 54 TO 69
                    glucose54_69++;
                else if ( glucose >= 70f && glucose <= 180f )  //IN TARGET 70-180
                    glucoseInTarget++;
                else if ( glucose > 180f && glucose <= 250f )  //FROM 181 TO 250
                    glucose181_250++;
                else glucoseAbove250++;
            }

            // Fast insulin comes from getActivity; null or zero values are skipped so they open no
            // day slot.
            InsulinFastData fastInsulinData = userRecord.getActivity();
            if (fastInsulinData != null && fastInsulinData.getValue() != null && fastInsulinData.getValue() != 0f) {
                Float fastInsulinActivity = fastInsulinData.getValue();
                if (datePrecFastActInsulin == null || datePrecFastActInsulin.get(Calendar.DAY_OF_YEAR) != dateNewRecord.get(Calendar.DAY_OF_YEAR)) {
                    indexFastUnitsDay++;
                    datePrecFastActInsulin = dateNewRecord;
                }
                if (sumFastUnitsDayList.size() < indexFastUnitsDay + 1)
                    sumFastUnitsDayList.add(fastInsulinActivity);
                else
                    sumFastUnitsDayList.set(indexFastUnitsDay, sumFastUnitsDayList.get(indexFastUnitsDay) + fastInsulinActivity);

                if (countFastUnitsDayList.size() < indexFastUnitsDay + 1)
                    countFastUnitsDayList.add(1f);
                else
                    countFastUnitsDayList.set(indexFastUnitsDay, countFastUnitsDayList.get(indexFastUnitsDay) + 1);
            }

            // Slow insulin comes from getInsulin, with the same zero and null filtering as fast
            // insulin.
            InsulinSlowData insulinSlowData = userRecord.getInsulin();
            if (insulinSlowData != null && insulinSlowData.getValue() != null && insulinSlowData.getValue() != 0f) {
                Float insulinActivity = insulinSlowData.getValue();
                if (datePrecSlowActInsulin == null || datePrecSlowActInsulin.get(Calendar.DAY_OF_YEAR) != dateNewRecord.get(Calendar.DAY_OF_YEAR)) {
                    indexSlowUnitsDay++;
                    datePrecSlowActInsulin = dateNewRecord;
                }
                if (sumSlowUnitsDayList.size() < indexSlowUnitsDay + 1)
                    sumSlowUnitsDayList.add(insulinActivity);
                else
                    sumSlowUnitsDayList.set(indexSlowUnitsDay, (sumSlowUnitsDayList.get(indexSlowUnitsDay) + insulinActivity));

                if (countSlowUnitsDayList.size() < indexSlowUnitsDay + 1)
                    countSlowUnitsDayList.add(1f);
                else
                    countSlowUnitsDayList.set(indexSlowUnitsDay, countSlowUnitsDayList.get(indexSlowUnitsDay) + 1);
            }

            CarbData carbohydratesData = userRecord.getMeal();
            // Meals are taken with no zero check, so a zero-value meal still opens a day slot and
            // lowers the daily average.
            if (carbohydratesData != null) {
                if (datePrecCarbohydrates == null || datePrecCarbohydrates.get(Calendar.DAY_OF_YEAR) != dateNewRecord.get(Calendar.DAY_OF_YEAR)) {
                    indexCarbohydratesDay++;
                    datePrecCarbohydrates = dateNewRecord;
                }
                float carbs = carbohydratesData.getValue();

                if (totalGramsDayList.size() < indexCarbohydratesDay + 1)
                    totalGramsDayList.add(carbs);
                else
                    totalGramsDayList.set(indexCarbohydratesDay, totalGramsDayList.get(indexCarbohydratesDay) + carbs);
            }

            // Steps are totalled per day; the average later divides by the number of days that had
            // step records.
            if (userRecord.getDataActivityStep() != null) {
                if (datePrecActivityStep == null || datePrecActivityStep.get(Calendar.DAY_OF_YEAR) != dateNewRecord.get(Calendar.DAY_OF_YEAR)) {
                    indexDataActivityStepDay++;
                    datePrecActivityStep = dateNewRecord;
                }
                float activityStep = userRecord.getDataActivityStep().getValue();
                if (totalStepsDayList.size() < indexDataActivityStepDay + 1)
                    totalStepsDayList.add(activityStep);
                else
                    totalStepsDayList.set(indexDataActivityStepDay, totalStepsDayList.get(indexDataActivityStepDay) + activityStep);
            }
            // Activity time values are totalled per day into totalWeightTargetDayList.
            if (userRecord.getDataActivityTime() != null) {
                if (datePrecActivityWeight == null || datePrecActivityWeight.get(Calendar.DAY_OF_YEAR) != dateNewRecord.get(Calendar.DAY_OF_YEAR)) {
                    indexDataActivityWeightDay++;
                    datePrecActivityWeight = dateNewRecord;
                }
                float activityWeight = userRecord.getDataActivityTime().getValue();
                if (totalWeightTargetDayList.size() < indexDataActivityWeightDay + 1)
                    totalWeightTargetDayList.add(activityWeight);
                else
                    totalWeightTargetDayList.set(indexDataActivityWeightDay, totalWeightTargetDayList.get(indexDataActivityWeightDay) + activityWeight);
            }
            if (userRecord.getWeight() != null) {
                float weight = userRecord.getWeight();
                // Weight is placed by calendar distance from today rather than by a per-series
                // index.
                int dayDiff = dayIndex(userRecord.getDate(), new Date());
                weightPerDaySum[dayDiff] += weight;
                weightPerDayCount[dayDiff]++;
            }
            dateEndOfWeek.add(Calendar.DATE, 1);
        } //FINISH THE CYCLE FOR

        // This is the mean of the daily means. Example: day A with 300 over 3 readings and day B
        // with 150 over 1 give (100 + 150) / 2 = 125.
        float mediumGlucoseFloat = Math.round(
                weightedAverage(sumGlucoseDayList, countGlucoseDayList));

        User user = AppState.getInstance().getPrimaryConfig();

        //DETERMINE THE UNIT MEASURE
        String unitMeasureStr = "";
        String mediumGlucoseStr = "";
        float maxGlucoseDay = 0f;

        // In mg/dL the hourly sums are replaced in place by hourly averages, and the largest one
        // sets the chart's Y limit.
        if ( user.getProfile().getBloodGlucoseUnit() == AppState.GlucoseUnit.milligramsPerDeciliter ) {
            unitMeasureStr = App.getInstance().getContext().getString( R.string.mg_dl );
            mediumGlucoseStr = (mediumGlucoseFloat == 0f) ? "-" : (int)mediumGlucoseFloat +"" ;
            for (int i = 0; i < 25; i++ ) {
                if ( glucoseSummationByHour[ i ] == 0 ) continue;
                float avgGlucoseHour = glucoseSummationByHour[ i ] / glucoseCountByHour[ i ];
                if ( maxGlucoseDay < avgGlucoseHour ) maxGlucoseDay = avgGlucoseHour;
                glucoseSummationByHour[ i ] = avgGlucoseHour;
            }
            //start max limit y
            float limitY = 0f;
            limitY = maxGlucoseDay / 100;
            // A peak under 250 gives a fixed limit of 299; otherwise the peak plus 51 is used,
            // e.g. 260 gives 311.
            limitY = ( limitY < 2.5f ) ? (299f) : ( (limitY * 100) + 51 );
            maxGlucoseDay = limitY; //...end max limit y...
        } else {
            unitMeasureStr = App.getInstance().getContext().getString( R.string.mmol_l );
            // The conversion is applied to the mean after it was rounded in mg/dL.
            mediumGlucoseFloat = AppUtils.toMmolPerLiter(mediumGlucoseFloat);
            mediumGlucoseStr = (mediumGlucoseFloat == 0f) ? "-" : mediumGlucoseFloat+"" ;
            for ( int i = 0; i < 25; i++ ) {
                if ( glucoseSummationByHour[ i ] == 0 ) continue;
                float avgGlucoseHour = AppUtils.toMmolPerLiter( glucoseSummationByHour[ i ] / glucoseCountByHour[ i ] );

                if ( maxGlucoseDay <  avgGlucoseHour )
                    maxGlucoseDay =  avgGlucoseHour;
                glucoseSummationByHour[ i ] = avgGlucoseHour;
            }
            //start max limit y...
            float limitY = 0f;
            limitY = maxGlucoseDay / 10;
            // Below 8 mmol/L the limit is fixed at 10; otherwise it is the peak plus 5, e.g. 12
            // gives 17.
            maxGlucoseDay = ( limitY < 0.8f ) ? 10f : maxGlucoseDay + 5;
            //...end max limit y...
        }

        // Each value is the mean over days of that day's mean dose, and the combined figure adds
        // the fast and slow results; 0 is shown as "-".
        float totalFast = weightedAverage(sumFastUnitsDayList, countFastUnitsDayList);
        float totalSlow = weightedAverage(sumSlowUnitsDayList, countSlowUnitsDayList);
        float totalInsulin = totalFast + totalSlow;
        String totalInsulinStr = (totalInsulin == 0) ? "-" : decimalFormat.format(totalInsulin);

        String fastInsulinStr =  (totalFast == 0) ? "-" : decimalFormat.format(totalFast);
        String slowInsulinStr = (totalSlow == 0) ? "-" : decimalFormat.format(totalSlow);
        String unitCarbohydrates = user.getProfile().getCarbsUnit().toString();
        // A unit of "g" uses the localized label; any other unit is shown in parentheses.
        String totalCarbohydrates = TextUtils.equals(unitCarbohydrates, "g") ? App.getInstance().getContext().getString( R.string.g_1 ) : ("("+unitCarbohydrates+")");
        // Average of the daily carbohydrate totals, counting only days that had meal records.
        String totalCarbohydratesStr = decimalFormat.format(average(totalGramsDayList));
        String totalStepsStr = String.format(App.getInstance().getContext().getString( R.string.steps_1 ), ""+decimalFormat.format(average(totalStepsDayList)));

        float percentGlucoseBelow54 = 0f;
        float percentGlucose54_69 = 0f;
        float percentGlucoseInTarget = 0f;
        float percentGlucose181_250 = 0f;
        float percentGlucoseAbove250 = 0f;

        // Each guard skips division when the bucket is empty, so with no readings every share
        // stays 0 instead of 0/0. Example: 3 of 12 readings gives 25.
        if (glucoseBelow54 != 0) percentGlucoseBelow54 = (glucoseBelow54 / countGlucose) * 100;
        if (glucose54_69 != 0) percentGlucose54_69 = (glucose54_69 / countGlucose) * 100;
        if (glucoseInTarget != 0) percentGlucoseInTarget = (glucoseInTarget / countGlucose) * 100;
        if (glucose181_250 != 0) percentGlucose181_250 = (glucose181_250 / countGlucose) * 100;
        if (glucoseAbove250 != 0) percentGlucoseAbove250 = (glucoseAbove250/ countGlucose) * 100;

        // Average of the daily activity time totals over the days that had such records.
        float totalt = average(totalWeightTargetDayList);

        String totalTargetActWeight = "";
        String percentActTargetActWeight = "";

        if (totalt != 0) {
            float target = totalt;
            // Expressed as a share of the activity target, truncated to a whole number, e.g. 45
            // against 60 gives 75.
            target /= AppState.getInstance().getSecondaryConfig().getActivityTarget();
            target *= 100;
            totalTargetActWeight = "" + totalt;
            percentActTargetActWeight = "" + (int) target;
        } else {
            percentActTargetActWeight = "-";
            totalTargetActWeight = "-";
        }
        
        UserProfile profile = user.getProfile();
        // Weights are taken as kilograms; any unit other than "kg" is converted to pounds below.
        boolean isMetric = profile.getWeightUnit().equals("kg");
        float[] weightPerDay = new float[dayCount];
        for (int i=0; i < dayCount; i++) {
            // Days without a weight keep 0 in the output array.
            if (weightPerDaySum[i] == 0) continue;
            if (isMetric)
                weightPerDay[i] = weightPerDaySum[i] / weightPerDayCount[i];
            else
                weightPerDay[i] = ImperialConverter.kgToLbs(weightPerDaySum[i]) / weightPerDayCount[i];
        }

        boolean setRangeFat = false;
        float fatIdealWeightStart = 0f;
        float fatIdealWeightEnd = 0f;

        // Labels run oldest to today and line up index by index with weightPerDay.
        List<String> dayLabels = buildDayLabels();

        //preload ranges to draw in graph
        float height = profile.getHeight();
        if (height != 0) {
            // The height in centimetres is divided by 100 and squared, then multiplied by the
            // 18.5 and 24.9 BMI bounds. Example: 175 gives 3.0625, so 56.7 to 76.3 kg.
            height = height / 100;  //divide for 100
            height *= height;       //square
            fatIdealWeightStart = 18.5f * height; //18.5 * square
            fatIdealWeightEnd = 24.9f * height;   //24.9 * square
            if (!isMetric) {
                fatIdealWeightStart = ImperialConverter.kgToLbs(fatIdealWeightStart);
                fatIdealWeightEnd = ImperialConverter.kgToLbs(fatIdealWeightEnd);
            } 
            setRangeFat = true;
        }
        
        // All results reach the view in this single call; the hourly array now holds averages, not
        // sums.
        view.showTrends(unitMeasureStr, maxGlucoseDay, mediumGlucoseStr, totalInsulinStr,
                fastInsulinStr, slowInsulinStr, totalCarbohydratesStr, totalCarbohydrates,
                (glucoseSummationByHour), percentGlucoseBelow54, percentGlucose54_69,
                percentGlucoseInTarget, percentGlucose181_250, percentGlucoseAbove250, totalStepsStr,
                percentActTargetActWeight, totalTargetActWeight, setRangeFat, profile.getWeightUnit(),
                fatIdealWeightStart, fatIdealWeightEnd, dayLabels, weightPerDay);

    }

    /**
     * Plain mean of the list; an empty list gives 0.
     */
    public float average(List<Float> avgList) {
        if (avgList.size() == 0) return 0f;
        float sum = 0f;
        for ( int i = 0; i < avgList.size(); i++ ) sum += avgList.get( i );
        return sum / avgList.size();
    }

    /**
     * Averages each avgList[i] / cntList[i] pair, giving equal weight to each entry whatever its
     * count; cntList must be at least as long as avgList.
     */
    public float weightedAverage(List<Float> avgList, List<Float> cntList) {
        if (avgList.size() == 0) return 0f;
        float sum = 0f;
        for ( int i = 0; i < avgList.size(); i++ ) sum += avgList.get( i ) / cntList.get(i);
        return sum / avgList.size();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any notification from the observed singletons recomputes the trends for the current
        // window.
        setSelectedDays(dayCount);
    }
}
