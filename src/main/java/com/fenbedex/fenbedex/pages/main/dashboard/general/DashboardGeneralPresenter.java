/*
 * Builds a one-day diabetes dashboard from stored records and pushes it to a ZoomView. setDate
 * keeps the records that fall on the chosen day and sums glucose, insulin, basal, carb, step,
 * activity, weight and BMI values in one pass. It then formats the results in mg/dL or mmol/L,
 * following the profile's unit, and calls showDaySummary. start and stop attach and detach the
 * presenter as an observer of two singletons, and any notification reloads the current day through
 * update. refresh pushes the four meal target windows to the chart only when they change, and
 * clear opens a date picker covering the last three months.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general;

import android.content.Context;
import android.text.TextUtils;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.e.h.Product;
import com.fenbedex.fenbedex.profile.UserProfile;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.monogram.ImperialConverter;
import com.fenbedex.fenbedex.models.datas.BasalRateData;
import com.fenbedex.fenbedex.models.datas.CarbData;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.GlucoseData;
import com.fenbedex.fenbedex.models.datas.InsulinFastData;
import com.fenbedex.fenbedex.models.datas.InsulinSlowData;
import com.fenbedex.fenbedex.models.datas.RatePercentageData;
import com.fenbedex.fenbedex.observers.UserObserver;
import com.fenbedex.fenbedex.observers.UserRecordsObserver;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.BasalEntry;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartLabels;
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartPoint;
import com.google.android.gms.common.internal.Preconditions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts both as the view's data source and as a java.util.Observer. Between calls it keeps only the
 * selected date and the last meal windows it sent.
 */
public class DashboardGeneralPresenter implements ZoomDataSource, Observer {

    /**
     * Fixed in the constructor and never null, because the constructor checks it before storing
     * it.
     */
    private final ZoomView view;
    /**
     * Formats fractional rapid insulin totals with two decimals, for example 12.5 becomes "12.50",
     * using the default locale's separator.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.00");
    /**
     * Cached meal target windows in hours: breakfast, lunch, dinner, then snack. refresh compares
     * against them to skip redundant chart redraws.
     */
    private float firstRangeLow;
    private float firstRangeHigh;
    private float secondRangeLow;
    private float secondRangeHigh;
    private float thirdRangeLow;
    private float thirdRangeHigh;
    private float fourthRangeLow;
    private float fourthRangeHigh;
    /**
     * Default-locale pattern for the day title; setDate capitalises its first letter afterwards.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM yyyy");
    /**
     * Yields the 0–23 hour that setDate uses as the index into the hourly insulin and carb arrays.
     */
    private SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    /**
     * Starts at the moment of construction; setDate overwrites it, and reloadData and clear read
     * it back.
     */
    private Date selectedDate = new Date();

    public DashboardGeneralPresenter(ZoomView view) {
        // Fails fast on a null view, so later calls can dereference view without checks.
        Preconditions.checkNotNull(view, "generalView cannot be null!");
        this.view = (ZoomView) view;
        // Hands the presenter to the view as soon as it exists, so the view can call back into it.
        this.view.onResult(this);
    }

    /**
     * returns the average of the first reading and of every following reading whose time
     * is at least 15 above the time of the reading right before it.
     * @param readings.
     * @return float.
     */
    private float averageOfDistinctReadings(List<ChartPoint> readings) {
        // The readings are in list order and are not sorted here. Each one is compared with its
        // direct predecessor, not with the last reading that was counted.
        float totalGlucose = 0.0f;
        int effectiveCount = 0;
        for (int i = 0; i < readings.size(); i++) {
            // The first reading always counts, so a non-empty list never divides by zero.
            if (i == 0) {
                totalGlucose += readings.get(i).getY();
                effectiveCount++;
            }
            if ((i - 1 >= 0)) {
                // 0.25 hours is 15 minutes. For x = 8.0, 8.25, 8.4: 8.0 counts, 8.25 ≥ 8.0+0.25
                // counts, and 8.4 < 8.25+0.25 is skipped, so the result averages the first two y
                // values.
                if (readings.get(i).getX() >= readings.get(i - 1).getX() + 0.25f) {
                    totalGlucose += readings.get(i).getY();
                    effectiveCount++;
                }
            }
        }
        // With an empty list this divides 0 by 0. setDate only calls the method when its list is
        // not empty.
        return totalGlucose / effectiveCount;
    }

    /**
     * Returns 0 when either argument is 0. Otherwise it returns quotient/i rounded to two decimals
     * through a text round trip.
     */
    private float roundedQuotient(int i, float quotient) {
        if (i == 0 || quotient == 0) {
            return 0;
        }
        DecimalFormat df = new DecimalFormat("##.00");
        // The separator is forced to '.' so that Double.parseDouble can read the formatted text
        // whatever the default locale is.
        DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols();
        dfSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfSymbols);
        // For example, with i = 1 and quotient 23.456, the format gives "23.46" and the result is
        // 23.46f.
        return (float) Double.parseDouble(df.format(quotient / i));
    }

    /**
     * returns the hour of day of a given Date object.
     * @param date.
     * @return hour of the day.
     */
    private int getHourOfDay(Date date) {
        return Integer.valueOf(hourFormat.format(date.getTime()));
    }

    /**
     * returns the time of day of a given Date object expressed in hours,
     * where 0 = 00:00, 0.5 = 00:30, 1 = 01:00.
     * @param date.
     * @return hour of the day.
     */
    private float getTimeOfDayInHours(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        float minutes = 60.f * calendar.get(Calendar.HOUR_OF_DAY);
        float time = minutes + calendar.get(Calendar.MINUTE);
        // Minutes since midnight are scaled to hours. 14:30 gives 870 minutes, which becomes 14.5.
        return time * 0.016666668f; // 1/60
    }

    /**
     * returns the given minutes expressed in hours, where each 60 minutes equal 1 hour.
     * @param minutes.
     * @return float.
     */
    private float minutesToHours(int minutes) {
        // Splitting into hours and the rest and then adding them back gives minutes/60 in the end.
        // For example, 90 gives 60 + 30 = 90 minutes, which becomes 1.5.
        int hours = minutes / 60;
        float min = 0.f;
        min += 60.f * hours;
        min += minutes % 60;
        return min * 0.016666668f; // 1/60
    }

    /**
     * returns the text of a given float number, without decimals when it has none.
     * @param number.
     * @return string.
     */
    private String formatNumber(float number) {
        int intPart = (int) number;
        // 70.0 gives "70" and 70.5 gives "70.5". Only a positive fractional part keeps the float
        // text.
        if (number - intPart > 0) {
            return number + "";
        } else {
            return intPart + "";
        }
    }

    /**
     * returns true when a record of the list holds a glucose measurement that belongs to the
     * continuous Monitoring type or false otherwise.
     * @param list.
     * @return boolean.
     */
    private boolean hasContinuousMonitoring(ArrayList<DiabRecord> list) {
        // Stops at the first record whose measurement has a product of the continuous monitoring
        // type. An empty list gives false.
        boolean flag = false;
        for (DiabRecord diabRecord : list) {
            if (diabRecord.getMeasurement() != null) {
                GlucoseData glucoseData = diabRecord.getMeasurement();
                if (glucoseData.getProduct() != null) {
                    if (glucoseData.getProduct().getProductType() == AppState.TherapyType.continuousMonitoring) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    // Presenter interface implementation.

    @Override
    public void start() {
        // Both subjects notify through update, which reloads the dashboard for the current time.
        UserObserver.obtainInstance().addObserver(this);
        UserRecordsObserver.obtainInstance().addObserver(this);
    }

    @Override
    public void reloadData() {
        // Recomputes the summary for the date already selected, unlike update, which moves it to
        // now.
        setDate(selectedDate);
    }

    @Override
    public void stop() {
        // Must pair with start; otherwise the singletons keep a reference to this presenter and
        // keep calling update.
        UserObserver.obtainInstance().deleteObserver(this);
        UserRecordsObserver.obtainInstance().deleteObserver(this);
    }

    @Override
    public void refresh() {
        // Each target's start and end are minutes of the day, which are turned into hours to match
        // the chart's x axis.
        UserProfile userProfile = AppState.getInstance().getPrimaryConfig().getUserProfile();
        float tf1 = minutesToHours(userProfile.getBreakfastTarget().getStart());
        float tf2 = minutesToHours(userProfile.getBreakfastTarget().getEnd());

        float tf3 = minutesToHours(userProfile.getLunchTarget().getStart());
        float tf4 = minutesToHours(userProfile.getLunchTarget().getEnd());

        float tf5 = minutesToHours(userProfile.getDinnerTarget().getStart());
        float tf6 = minutesToHours(userProfile.getDinnerTarget().getEnd());

        float tf7 = minutesToHours(userProfile.getSnackTarget().getStart());
        float tf8 = minutesToHours(userProfile.getSnackTarget().getEnd());

        // Exact float equality against the cached values: an unchanged profile causes no redraw.
        // Before the first send the cache is all zeros.
        if (firstRangeLow == tf1 && firstRangeHigh == tf2
                && secondRangeLow == tf3 && secondRangeHigh == tf4
                && thirdRangeLow == tf5 && thirdRangeHigh == tf6
                && fourthRangeLow == tf7 && fourthRangeHigh == tf8) return;

        firstRangeLow = tf1;
        firstRangeHigh = tf2;
        secondRangeLow = tf3;
        secondRangeHigh = tf4;
        thirdRangeLow = tf5;
        thirdRangeHigh = tf6;
        fourthRangeLow = tf7;
        fourthRangeHigh = tf8;
        // The cache is updated before the view call, so the next refresh compares against what was
        // just shown.
        view.showBgChart(tf1, tf2, tf3, tf4, tf5, tf6, tf7, tf8);
    }

    @Override
    public Date getDate() {
        return selectedDate;
    }

    @Override
    public void setDate(Date date) {
        // Stored first, so getDate, reloadData and clear reflect the day being shown.
        this.selectedDate = date;

        List<ChartPoint> glucoseReadings = new ArrayList<>();
        List<ChartPoint> continuousData = new ArrayList<>();
        // The hourly buckets are sized by the chart labels and indexed by the record's hour of
        // day.
        float[] fastInsulinReadings = new float[ChartLabels.labels.length];
        float[] slowInsulinReadings = new float[ChartLabels.labels.length];
        List<BasalEntry> basalInsulinReadings = new ArrayList<>();
        int[] carbReadings = new int[ChartLabels.labels.length];

        ArrayList<DiabRecord> mainList = AppState.getInstance().getProfiles();
        ArrayList<DiabRecord> filteredList = new ArrayList<>();

        // Only records on the same calendar day as the date, according to AppUtils.isSameDay, are
        // summarised.
        for (int i = 0; i < mainList.size(); i++) {
            DiabRecord diabRecord = mainList.get(i);
            if (AppUtils.isSameDay(date, diabRecord.getDate())) {
                filteredList.add(diabRecord);
            }
        }

        float insulinFastTotal = 0;
        float glucoseTotal = 0;
        int glucosePoints = 0;
        float glucoseMax = 0;
        float veryLowBloodGlucosePercentage = 0;
        float totalInsulin = 0;
        float lowBloodGlucosePercentage = 0;
        float weight = 0;
        float targetBloodGlucosePercentage = 0;
        float veryHighBloodGlucosePercentage = 0;
        float highBloodGlucosePercentage = 0;
        int cumulativeCarbs = 0;
        int cumulativeSteps = 0;
        float insulinSlowTotal = 0;
        int cumulativeActivityTimes = 0;
        long stepsEffectiveEntryCmp = 0;
        float bmi = 0;

        // One pass handles every kind of data a record may carry. The continue statements below
        // end a record early, which skips its remaining kinds.
        for (int i = 0; i < filteredList.size(); i++) {
            DiabRecord diabRecord = filteredList.get(i);
            // Used as the index into fastInsulinReadings, slowInsulinReadings and carbReadings.
            int hour = getHourOfDay(diabRecord.getDate());
            // A rate of 0 is treated as no reading. It neither plots nor counts toward the maximum
            // or the statistics.
            if (diabRecord.getMeasurement() != null && diabRecord.getMeasurement().getRate() != 0) {
                float glucose = diabRecord.getMeasurement().getRate();
                if (glucoseMax < glucose) {
                    glucoseMax = glucose;
                }
                Product product = diabRecord.getMeasurement().getProduct();
                // Continuous monitoring readings go to continuousData. All other readings,
                // including those without a product, go to glucoseReadings.
                if (product != null && product.getProductType() == AppState.TherapyType.continuousMonitoring) {
                    if (product.getProductType() == AppState.TherapyType.continuousMonitoring) {
                        float timeOfDayInHours = getTimeOfDayInHours(diabRecord.getDate());
                        ChartPoint chartPoint = new ChartPoint(timeOfDayInHours, glucose);
                        continuousData.add(chartPoint);
                        // Range statistics use only continuous readings when the day has any, and
                        // only the other readings otherwise. This record already makes the check
                        // true.
                        if (hasContinuousMonitoring(filteredList)) {
                            glucoseTotal += glucose;
                            // The bands are ≤54, 54–70 (exclusive), 70–180, 180–250, and above
                            // 250. Each reading increments exactly one band counter along with
                            // glucosePoints.
                            if (glucose <= 54) {
                                veryLowBloodGlucosePercentage += 1;
                            } else if (glucose < 70) {
                                lowBloodGlucosePercentage += 1;
                            } else if (glucose <= 180) {
                                targetBloodGlucosePercentage += 1;
                            } else if (glucose <= 250) {
                                highBloodGlucosePercentage += 1;
                            } else {
                                veryHighBloodGlucosePercentage += 1;
                            }
                            glucosePoints++;
                        }
                        // A continuous reading ends the handling of its record here. Insulin,
                        // basal, carbs, steps, activity, weight and BMI on that same record are
                        // not counted.
                        continue;
                    }
                } else {
                    float timeOfDayInHours = getTimeOfDayInHours(diabRecord.getDate());
                    ChartPoint chartPoint = new ChartPoint(timeOfDayInHours, glucose);
                    glucoseReadings.add(chartPoint);

                    // These readings are still plotted, but they feed the statistics only on days
                    // with no continuous readings.
                    if (!hasContinuousMonitoring(filteredList)) {
                        glucoseTotal += glucose;
                        if (glucose <= 54) {
                            veryLowBloodGlucosePercentage += 1;
                        } else if (glucose < 70) {
                            lowBloodGlucosePercentage += 1;
                        } else if (glucose <= 180) {
                            targetBloodGlucosePercentage += 1;
                        } else if (glucose <= 250) {
                            highBloodGlucosePercentage += 1;
                        } else {
                            veryHighBloodGlucosePercentage += 1;
                        }
                        glucosePoints++;
                    }
                }
            }

            InsulinFastData insulinFastData = diabRecord.getInsulinFast();
            if (insulinFastData != null) {
                Float insulin = insulinFastData.getValue();
                // A null fast value skips the rest of this record, including its slow insulin,
                // basal, carbs and activity.
                if (insulin == null) continue;
                insulinFastTotal += insulin;
                fastInsulinReadings[hour] += insulin;
                // totalInsulin holds the highest combined fast+slow amount of any single hour, and
                // later sets the insulin axis scale.
                float cumulativeInsulin = fastInsulinReadings[hour] + slowInsulinReadings[hour];
                if (totalInsulin < cumulativeInsulin) {
                    totalInsulin = cumulativeInsulin;
                }
            }

            InsulinSlowData insulinSlowData = diabRecord.getInsulin();
            if (insulinSlowData != null) {
                Float insulin = insulinSlowData.getValue();
                if (insulin == null) continue;
                // Same peak tracking as for fast insulin. The slow insulin is added to its hour
                // bucket before the combined value for that hour is compared.
                float value = slowInsulinReadings[hour] + insulin;
                insulinSlowTotal += insulin;
                slowInsulinReadings[hour] = value;
                float cumulativeInsulin = fastInsulinReadings[hour] + value;
                if (totalInsulin < cumulativeInsulin) {
                    totalInsulin = cumulativeInsulin;
                }
            }

            BasalRateData basalRateData = diabRecord.getDataBasalRate();
            if (basalRateData != null) {
                // The basal rate is plotted at the record's time of day, and its record date is
                // kept alongside it.
                Float insulin = basalRateData.getNbrUnits();
                BasalEntry basalEntry = new BasalEntry(getTimeOfDayInHours(
                        diabRecord.getDate()),
                        insulin,
                        diabRecord.getDate());
                basalInsulinReadings.add(basalEntry);
            }

            RatePercentageData ratePercentageData = diabRecord.getDataRatePercentage();
            if (ratePercentageData != null) {
                // the percentage applies to the latest positive basal rate of the day
                float insulin = 0;
                // A percentage on the day's first record can still use a rate on that same
                // record; with no positive rate found its value stays 0.
                if (i >= 0) {
                    search : {
                        // Searches backwards from this record, itself included, and stops at the
                        // first positive basal rate.
                        for (int j = i; j >= 0; j--) {
                            DiabRecord reference = filteredList.get(j);
                            BasalRateData referenceBasalRateData = reference.getDataBasalRate();
                            if (referenceBasalRateData != null && referenceBasalRateData.getNbrUnits() > 0) {
                                insulin = referenceBasalRateData.getNbrUnits();
                                break search;
                            }
                        }
                    }
                }
                float percentage = ratePercentageData.getNbrUnits();
                // For example, 50 percent of a 1.2 rate gives 0.6. With no rate found, the entry
                // is 0.
                float value = percentage / 100f * insulin;
                BasalEntry basalEntry = new BasalEntry(getTimeOfDayInHours(
                        diabRecord.getDate()),
                        value,
                        diabRecord.getDate());
                basalInsulinReadings.add(basalEntry);
            }

            CarbData carbData = diabRecord.getMeal();
            if (carbData != null) {
                // Carbs go both into the day total and into the hour bucket for the chart.
                cumulativeCarbs += carbData.getCarbs();
                carbReadings[hour] += carbData.getCarbs();
            }


            if (diabRecord.getDataActivityStep() != null) {
                // Steps are added only when this record's timestamp differs from the last one
                // counted, so consecutive records sharing a time are summed once.
                if (stepsEffectiveEntryCmp != diabRecord.getDate().getTime()) {
                    cumulativeSteps += diabRecord.getDataActivityStep().getSteps();
                    stepsEffectiveEntryCmp = diabRecord.getDate().getTime();
                }
            }

            if (diabRecord.getDataActivityTime() != null) {
                // Activity durations are summed with no check for duplicates.
                cumulativeActivityTimes += diabRecord.getDataActivityTime().getDuration();
            }

            // Keeps the first nonzero weight of the day. A stored 0 leaves the slot open for a
            // later record.
            if (diabRecord.getWeight() != null && weight == 0) {
                weight = diabRecord.getWeight();
            }

            // Same rule as weight: the first nonzero BMI wins.
            if (diabRecord.getBmi() != null && bmi == 0) {
                bmi = diabRecord.getBmi();
            }
        }

        String dayTitle = dateFormat.format(date.getTime());
        // Uppercases only the first character, because some locales print the weekday in
        // lowercase.
        dayTitle = dayTitle.substring(0, 1).toUpperCase() + dayTitle.substring(1);

        // Continuous readings, when present, are averaged with the 15-minute spacing rule over all
        // of them. Otherwise the plain mean of the counted readings is used, and no readings gives
        // 0.
        float averageGlucoseCandidate = !continuousData.isEmpty()
                ? averageOfDistinctReadings(continuousData) : glucoseTotal != 0 ? glucoseTotal / glucosePoints : 0;
        // glucoseTotal now holds the rounded average in mg/dL, not a sum. Both branches below read
        // it this way.
        glucoseTotal = Math.round(averageGlucoseCandidate);
        // Every field handed to the view is built in both branches; only the unit conversions
        // differ.
        if (AppState.getInstance().getPrimaryConfig().getUserProfile().getGlucoseUnit() == AppState.GlucoseUnit.milligramsPerDeciliter) {

            String mgdl = App.getInstance().getString(R.string.mg_dl);
            int averageGlucosePerLiter = (int) glucoseTotal;
            // An average of 0 is shown as "-".
            String averageGlucose = averageGlucosePerLiter == 0 ? "-" : averageGlucosePerLiter + "";
            float maxGlucoseCandidate = glucoseMax / 100;
            // Sets the y axis top. A maximum under 250 gives 299; otherwise it adds 51, so a
            // maximum of 310 gives 361.
            float maxGlucose = maxGlucoseCandidate < 2.5f ? 299 : 50 + 1 + maxGlucoseCandidate * 100;

            List<ChartPoint> list1 = glucoseReadings;
            List<ChartPoint> list2 = continuousData;
            String insulinTotalFast;
            // Whole totals print without decimals (12 gives "12"), fractional totals use
            // decimalFormat, and 0 gives "-".
            float fractionalPart = insulinFastTotal - (int) insulinFastTotal;
            if (fractionalPart > 0) {
                insulinTotalFast = insulinFastTotal != 0 ? decimalFormat.format(insulinFastTotal) : "-";
            } else {
                insulinTotalFast = insulinFastTotal != 0 ? (int) insulinFastTotal + "" : "-";
            }
            String totalCarbsUnits = App.getInstance().getString(R.string.g_1);
            String totalCarbs = cumulativeCarbs == 0 ? "-" : cumulativeCarbs + "";
            String stepsPerDay = String.format(App.getInstance().getString(R.string.steps_1), cumulativeSteps + "");
            // Each band's share of glucosePoints. For example, 3 in-target readings out of 4 gives
            // 75. An empty band is 0 without dividing.
            float veryLowPercentage = veryLowBloodGlucosePercentage == 0.f ? 0 : veryLowBloodGlucosePercentage / glucosePoints * 100;
            float lowPercentage = lowBloodGlucosePercentage == 0.f ? 0 : lowBloodGlucosePercentage / glucosePoints * 100;
            float targetPercentage = targetBloodGlucosePercentage == 0.f ? 0 : targetBloodGlucosePercentage / glucosePoints * 100;
            float highPercentage = highBloodGlucosePercentage == 0.f ? 0 : highBloodGlucosePercentage / glucosePoints * 100;
            float veryHighPercentage = veryHighBloodGlucosePercentage == 0.f ? 0 : veryHighBloodGlucosePercentage / glucosePoints * 100;

            // Adds headroom above the peak hourly insulin. For example, 30 becomes 40, 60 becomes
            // 80 and 120 becomes 170.
            if (totalInsulin < 40) {
                totalInsulin += 10;
            } else if (totalInsulin >= 40 && totalInsulin < 100) {
                totalInsulin += 20;
            } else if (totalInsulin >= 100 && totalInsulin < 500) {
                totalInsulin += 50;
            } else if (totalInsulin >= 500 && totalInsulin < 1000) {
                totalInsulin += 100;
            } else if (totalInsulin >= 1000) {
                totalInsulin += 300;
            }


            String activityTimeMaxPercentage;
            String activityTimePerDay;

            if (cumulativeActivityTimes != 0) {
                // The activity share of the daily goal is truncated. For example, 45 against a
                // goal of 30 gives "150".
                float percentage = (float) cumulativeActivityTimes / AppState.getInstance()
                        .getSecondaryConfig().getDailyActivityGoal() * 100f;
                activityTimePerDay = cumulativeActivityTimes + "";
                activityTimeMaxPercentage = (int) percentage + "";
            } else {
                activityTimePerDay = activityTimeMaxPercentage = "-";
            }

            // When there is no rapid insulin but slow insulin exists, the label and value switch
            // to the slow total. The value then prints as plain float text.
            String totalInsulinFast = insulinFastTotal == 0 & insulinSlowTotal != 0 ?
                    App.getInstance().getString(R.string.total_insulin_lente) : App.getInstance().getString(R.string.total_rapid_insulin);
            if (insulinFastTotal == 0 & insulinSlowTotal != 0) {
                insulinTotalFast = insulinSlowTotal + "";
            }

            if (glucoseReadings.size() != 0) {
                // Sorting uses ChartPoint's own ordering. The continuous average above was taken
                // on the list before sorting.
                Collections.sort(glucoseReadings);
            }

            if (continuousData.size() != 0) {
                Collections.sort(continuousData);
            }
            boolean showWeight = false;
            String weightString = "";
            // Weight is shown only when the profile has a height and the day has a weight. The
            // stored weight is treated as kilograms and converted when the profile unit is "lbs".
            if (AppState.getInstance().getPrimaryConfig().getUserProfile().getHeight() != 0 && weight != 0) {
                String weightUnit = AppState.getInstance().getPrimaryConfig().getUserProfile().getWeightUnit();
                weight = (TextUtils.equals(weightUnit, "lbs"))
                        ? ImperialConverter.kilogramsToPounds(weight) : weight;
                weightString = String.format((TextUtils.equals(weightUnit, "lbs"))
                                ? App.getInstance().getContext().getString(R.string.f_lbs) : App.getInstance().getContext().getString(R.string.f_kg),
                        formatNumber(weight));
                // Rounds the BMI to two decimals. BMI stays unrounded when the weight is not
                // shown.
                bmi = roundedQuotient(1, bmi);
                showWeight = true;
            }

            // The mg/dL branch passes the chart lists unchanged, in mg/dL.
            view.showDaySummary(dayTitle,
                    mgdl,
                    maxGlucose,
                    averageGlucose,
                    insulinTotalFast,
                    totalCarbs,
                    totalCarbsUnits,
                    list1,
                    list2,
                    fastInsulinReadings,
                    slowInsulinReadings,
                    basalInsulinReadings,
                    carbReadings,
                    totalInsulin,
                    veryLowPercentage,
                    lowPercentage,
                    targetPercentage,
                    highPercentage,
                    veryHighPercentage,
                    stepsPerDay,
                    activityTimeMaxPercentage,
                    activityTimePerDay,
                    totalInsulinFast,
                    showWeight,
                    weightString,
                    bmi);
        } else {

            // The mmol/L branch converts the mg/dL values computed above through
            // AppUtils.toMmolPerLiter.
            String unit = App.getInstance().getString(R.string.mmol_l);
            float averageGlucosePerLiterCandidate = AppUtils.toMmolPerLiter(glucoseTotal);
            // The converted average is printed as raw float text, and 0 shows as "-".
            String averageGlucose = averageGlucosePerLiterCandidate == 0 ? "-" : averageGlucosePerLiterCandidate + "";

            // Converts the plotted points in place, so the ChartPoint objects handed to the view
            // carry mmol/L values.
            for (int i = 0; i < glucoseReadings.size(); i++) {
                float calc = AppUtils.toMmolPerLiter(glucoseReadings.get(i).getY());
                glucoseReadings.get(i).setY(calc);
            }

            for (int i = 0; i < continuousData.size(); i++) {
                float calc = AppUtils.toMmolPerLiter(continuousData.get(i).getY());
                continuousData.get(i).setY(calc);
            }

            float maxGlucoseCandidate = AppUtils.toMmolPerLiter(glucoseMax);
            // A maximum under 8 mmol/L gives an axis top of 10; otherwise it adds 5, so 12 gives
            // 17.
            float maxGlucose = (maxGlucoseCandidate / 10) < 0.8f ? 10 : 5 + maxGlucoseCandidate;
            String totalCarbsUnits = App.getInstance().getString(R.string.g_1);
            String totalCarbs = cumulativeCarbs == 0 ? "-" : cumulativeCarbs + "";
            String stepsPerDay = String.format(App.getInstance().getString(R.string.steps_1), cumulativeSteps + "");

            float veryLowBloodGlucoseCandidate = veryLowBloodGlucosePercentage == 0.f ? 0 : veryLowBloodGlucosePercentage / glucosePoints * 100;
            float lowBloodGlucoseCandidate = lowBloodGlucosePercentage == 0.f ? 0 : lowBloodGlucosePercentage / glucosePoints * 100;
            float targetBloodGlucoseCandidate = targetBloodGlucosePercentage == 0.f ? 0 : targetBloodGlucosePercentage / glucosePoints * 100;
            float highBloodGlucoseCandidate = highBloodGlucosePercentage == 0.f ? 0 : highBloodGlucosePercentage / glucosePoints * 100;
            float veryHighBloodGlucoseCandidate = veryHighBloodGlucosePercentage == 0.f ? 0 : veryHighBloodGlucosePercentage / glucosePoints * 100;

            // Same insulin axis headroom steps as the mg/dL branch.
            if (totalInsulin < 40) {
                totalInsulin += 10;
            } else if (totalInsulin >= 40 && totalInsulin < 100) {
                totalInsulin += 20;
            } else if (totalInsulin >= 100 && totalInsulin < 500) {
                totalInsulin += 50;
            } else if (totalInsulin >= 500 && totalInsulin < 1000) {
                totalInsulin += 100;
            } else if (totalInsulin >= 1000) {
                totalInsulin += 300;
            }

            String activityTimeMaxPercentage;
            String activityTimePerDay;
            if (cumulativeActivityTimes != 0) {
                float percentage = (float) cumulativeActivityTimes /
                        AppState.getInstance().getSecondaryConfig().getDailyActivityGoal() * 100f;

                activityTimePerDay = cumulativeActivityTimes + "";
                activityTimeMaxPercentage = (int) percentage + "";
            } else {
                activityTimePerDay = activityTimeMaxPercentage = "-";
            }

            // Same rapid insulin text rules as the mg/dL branch: decimals only when fractional,
            // and "-" for 0.
            String insulinTotalRapid;
            float fractionalPart = insulinFastTotal - (int) insulinFastTotal;
            if (fractionalPart > 0) {
                insulinTotalRapid = insulinFastTotal != 0 ? decimalFormat.format(insulinFastTotal) : "-";
            } else {
                insulinTotalRapid = insulinFastTotal != 0 ? (int) insulinFastTotal + "" : "-";
            }
            // Slow insulin replaces the rapid label and value only on days with slow insulin and
            // no rapid insulin.
            String totalInsulinFast = insulinFastTotal == 0 & insulinSlowTotal != 0 ?
                    App.getInstance().getString(R.string.total_insulin_lente) : App.getInstance().getString(R.string.total_rapid_insulin);

            if (insulinFastTotal == 0 & insulinSlowTotal != 0) {
                insulinTotalRapid = insulinSlowTotal + "";
            }

            if (glucoseReadings.size() != 0) {
                Collections.sort(glucoseReadings);
            }

            if (continuousData.size() != 0) {
                Collections.sort(continuousData);
            }

            boolean showWeight = false;
            String weightString = "";
            // Same weight and BMI rules as the mg/dL branch, with the weight converted to pounds
            // for "lbs".
            if (AppState.getInstance().getPrimaryConfig().getUserProfile().getHeight() != 0 && weight != 0) {
                String weightUnit = AppState.getInstance().getPrimaryConfig().getUserProfile().getWeightUnit();
                weight = (TextUtils.equals(weightUnit, "lbs"))
                        ? ImperialConverter.kilogramsToPounds(weight) : weight;
                weightString = String.format((TextUtils.equals(weightUnit, "lbs"))
                        ? App.getInstance().getContext().getString(R.string.f_lbs) : App.getInstance().getContext().getString(R.string.f_kg),
                        formatNumber(weight));
                showWeight = true;
                bmi = roundedQuotient(1, bmi);
            }

            // Argument order matches the mg/dL call; only the unit string and the converted values
            // differ.
            view.showDaySummary(dayTitle,
                    unit,
                    maxGlucose,
                    averageGlucose,
                    insulinTotalRapid,
                    totalCarbs,
                    totalCarbsUnits,
                    glucoseReadings,
                    continuousData,
                    fastInsulinReadings,
                    slowInsulinReadings,
                    basalInsulinReadings,
                    carbReadings,
                    totalInsulin,
                    veryLowBloodGlucoseCandidate,
                    lowBloodGlucoseCandidate,
                    targetBloodGlucoseCandidate,
                    highBloodGlucoseCandidate,
                    veryHighBloodGlucoseCandidate,
                    stepsPerDay,
                    activityTimeMaxPercentage,
                    activityTimePerDay,
                    totalInsulinFast,
                    showWeight,
                    weightString,
                    bmi);
        }
    }

    @Override
    public void clear() {
        Calendar minDate = Calendar.getInstance();
        // The picker spans from three months before now up to the present moment.
        minDate.add(Calendar.MONTH, -3);

        Calendar maxDate = Calendar.getInstance();
        maxDate.setTime(new Date());

        Calendar selectedCal = Calendar.getInstance();
        selectedCal.setTime(selectedDate);
        // The picker opens on the currently selected day, not on today.
        view.showDatePicker(minDate.getTimeInMillis(), maxDate.getTimeInMillis(), selectedCal);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification from either subject resets the dashboard to the current moment and
        // discards the previously selected day.
        Date date = Calendar.getInstance().getTime();
        setDate(date);
    }
}
