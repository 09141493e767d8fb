/*
 * Builds a logbook of the last three months of records, one section per calendar day, and shows it
 * through DayGroupAdapter. loadRecords filters and sorts records off the main thread, then back on
 * the main thread splits them into days. For each day, bucketRecords places every record by its
 * time of day into ten intervals against the profile's meal windows, adds readings and totals, and
 * merges the intervals into up to three groups. dayGroups holds the days from the last completed
 * load, and hasRecordsOn, scrollToDate and getDayCalendars search it. Registration with the two
 * observers makes each change notification reload the list after a delay.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.book;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.book.BookData;
import com.fenbedex.fenbedex.book.BookExpandableData;
import com.fenbedex.fenbedex.book.BookGroupData;
import com.fenbedex.fenbedex.book.BookIntervalData;
import com.fenbedex.fenbedex.profile.UserProfile;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.GlucoseData;
import com.fenbedex.fenbedex.monogram.CarbUnitConverter;
import com.fenbedex.fenbedex.monogram.DateUtils;
import com.fenbedex.fenbedex.monogram.ImperialConverter;
import com.fenbedex.fenbedex.observers.UserObserver;
import com.fenbedex.fenbedex.observers.UserRecordsObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class LogbookFragment extends Fragment implements Observer {

    //Data
    private RecyclerView recyclerView;

    /**
     * Source of group ids. Each builder pre-increments it, so the first id is 101. It is never
     * reset, so ids keep growing across reloads.
     */
    private long nextGroupId = 100L;
    /**
     * Days in display order, newest first, each with at least one group; rebuilt by every
     * completed load.
     */
    private List<BookGroupData> dayGroups = new ArrayList();

    //Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_book, container, false);

        AnalyticsManager.getInstance().trackEvent("logbookScreen:show");

        // Initialize views
        recyclerView = view.findViewById(R.id.recyclerView);

        // Setup RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Registered here and removed in onDestroyView, so update is only called while the view
        // exists.
        UserObserver.obtainInstance().addObserver(this);
        UserRecordsObserver.obtainInstance().addObserver(this);

        // Starts the first load. The adapter is set only when the load finishes, so the list stays
        // empty until then.
        loadRecords();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is destroyed stops update from scheduling reloads for a
        // view that no longer exists.
        UserObserver.obtainInstance().deleteObserver(this);
        UserRecordsObserver.obtainInstance().deleteObserver(this);
        super.onDestroyView();
    }

    //Helpers
    private BookExpandableData mergePair(BookIntervalData date1234, BookIntervalData date123) {
        if (!(date1234.getDatas().size() == 0 || date123.getDatas().size() == 0)) {
            return buildPairGroup(date1234, date123);
        } else if (date1234.getDatas().size() == 0 && date123.getDatas().size() != 0) {
            return buildSingleGroup(date123);
        } else if (date1234.getDatas().size() != 0 && date123.getDatas().size() == 0 ) {
            return buildSingleGroup(date1234);
        }

        return null;
    }

    /**
     * Combines three intervals, drops the empty ones, and puts the non-empty ones in the order
     * second argument, first, third. By case: all three give buildTripleGroup(date123, date1234,
     * date12); date1234 with date12 gives that pair in that order; date1234 with date123 gives
     * date123 then date1234; date123 with date12 gives date123 then date12; any one alone gives a
     * single group; none gives null. mergeQuad depends on this order.
     */
    private BookExpandableData mergeTriple(BookIntervalData date1234, BookIntervalData date123, BookIntervalData date12) {

        if (date1234.getDatas().size() != 0 && date123.getDatas().size() != 0 && date12.getDatas().size() != 0){
            return buildTripleGroup(date123, date1234, date12);
        } else if (date1234.getDatas().size() != 0 && (date123.getDatas().size() != 0 || date12.getDatas().size() != 0)) {
            if (date12.getDatas().size() != 0 && date123.getDatas().size() == 0) {
                return buildPairGroup(date1234, date12);
            } else if (date12.getDatas().size() == 0 && date123.getDatas().size() != 0) {
                return buildPairGroup(date123, date1234);
            }
        } else if (date1234.getDatas().size() == 0 && (date12.getDatas().size() != 0 || date123.getDatas().size() != 0)) {
            if (date12.getDatas().size() != 0 && date123.getDatas().size() == 0) {
                return buildSingleGroup(date12);
            } else if (date12.getDatas().size() == 0 && date123.getDatas().size() != 0) {
                return buildSingleGroup(date123);
            } else if (date12.getDatas().size() != 0 && date123.getDatas().size() != 0){
                return buildPairGroup(date123, date12);
            }
        } else if (date1234.getDatas().size() != 0 && date12.getDatas().size() == 0 && date123.getDatas().size() == 0) {
            return buildSingleGroup(date1234);
        }
        return null;
    }

    /**
     * Keeps the four intervals in argument order. With all four non-empty it builds a quad group.
     * Otherwise it drops the first empty one it finds and passes the rest to mergeTriple in an
     * order that comes back out as the original order. For example, with date2 empty,
     * mergeTriple(date3, date1, date4) yields date1, date3, date4. mergeTriple drops any further
     * empty intervals.
     */
    private BookExpandableData mergeQuad(BookIntervalData date1, BookIntervalData date2, BookIntervalData date3, BookIntervalData date4) {
        int size1 = date1.getDatas().size();
        int size2 = date2.getDatas().size();
        int size3 = date3.getDatas().size();
        int size4 = date4.getDatas().size();

        if (size1 == 0 || size2 == 0 || size3 == 0 || size4 == 0) {
            if (size1 == 0) {
                return mergeTriple(date3, date2, date4);
            } else if (size2 == 0) {
                return mergeTriple(date3, date1, date4);
            } else if (size3 == 0) {
                return mergeTriple(date2, date1, date4);
            } else {
                return mergeTriple(date2, date1, date3);
            }
        } else {
            return buildQuadGroup(date1, date2, date3, date4);
        }
    }

    /**
     * Places one day's records into ten intervals by time of day, fills each interval with display
     * entries, labels them, and merges them into early, midday and late groups. The bounds are
     * compared with the AppUtils.parseTimeToSeconds value of each record's HH:mm:ss. Meal windows
     * are inclusive at both ends, and the gaps between them are exclusive. Only the snack branches
     * can put one record into more than one interval.
     */
    private List<BookExpandableData> bucketRecords(ArrayList<DiabRecord> records,
                                                   int snackStartSeconds, int snackEndSeconds,
                                                   int dinnerStartSeconds, int dinnerEndSeconds,
                                                   int lunchStartSeconds, int lunchEndSeconds,
                                                   int breakfastStartSeconds, int breakfastEndSeconds) {
        List<BookExpandableData> dataPeriods = new ArrayList<>();

        BookIntervalData breakfastInterval = new BookIntervalData();
        BookIntervalData morningInterval = new BookIntervalData();
        BookIntervalData lunchInterval = new BookIntervalData();
        BookIntervalData afternoonInterval = new BookIntervalData();
        BookIntervalData dinnerInterval = new BookIntervalData();
        BookIntervalData eveningInterval = new BookIntervalData();
        BookIntervalData nightBeforeBreakfastInterval = new BookIntervalData();
        BookIntervalData bedtimeInterval = new BookIntervalData();
        BookIntervalData lateNightInterval = new BookIntervalData();
        BookIntervalData bedtimeAfterMidnightInterval = new BookIntervalData();

        boolean isEx = false;
        boolean isEx2 = false;
        boolean isEx3 = false;
        boolean isEx4 = false;
        boolean isEx5 = false;
        boolean isEx6 = false;
        boolean isEx7 = false;
        boolean isEx8 = false;
        boolean isEx9 = false;
        boolean isEx10 = false;

        //Date-Time Section
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        // The time-only format drops the date, so each record reduces to a time of day. Because
        // records is newest first, walking it backwards adds each interval's entries oldest first.
        for (int i = records.size()-1; i >= 0; i--) {
            DiabRecord diabRecord = records.get(i);
            String format = outputFormat.format(diabRecord.getDate());
            // The earlier and later times come from DateUtils and are only compared in the snack
            // branches.
            String formatEarlier = outputFormat.format(DateUtils.getEarlierTime(diabRecord.getDate()));
            String formatLater = outputFormat.format(DateUtils.getLaterTime(diabRecord.getDate()));
            int flatSeconds = AppUtils.parseTimeToSeconds(format);
            int flatSecondsEarlier = AppUtils.parseTimeToSeconds(formatEarlier);
            int flatSecondsLater = AppUtils.parseTimeToSeconds(formatLater);

            // The tests run in day order, and the first match wins. For example, with breakfast
            // 25200..32400 and lunch starting at 43200, records at 29700 and at 32400 (the end is
            // inclusive) land in breakfastInterval, and one at 36000 lands in morningInterval.
            // With the windows in day order, a record before breakfast start fails every test
            // through the evening one and reaches the snack branches.
            if (!(flatSeconds < breakfastStartSeconds || flatSeconds > breakfastEndSeconds)) {
                if (!isEx4) {
                    isEx4 = true;
                }
                addRecordEntries(diabRecord, breakfastInterval);
            } else if (!(flatSeconds <= breakfastEndSeconds || flatSeconds >= lunchStartSeconds)) {
                if (!isEx) {
                    isEx = true;
                }
                addRecordEntries(diabRecord, morningInterval);
            } else if (!(flatSeconds < lunchStartSeconds || flatSeconds > lunchEndSeconds)) {
                if (!isEx2) {
                    isEx2 = true;
                }
                addRecordEntries(diabRecord, lunchInterval);
            } else if (!(flatSeconds <= lunchEndSeconds || flatSeconds >= dinnerStartSeconds)) {
                if (!isEx3) {
                    isEx3 = true;
                }
                addRecordEntries(diabRecord, afternoonInterval);
            } else if (!(flatSeconds < dinnerStartSeconds || flatSeconds > dinnerEndSeconds)) {
                if (!isEx5) {
                    isEx5 = true;
                }
                addRecordEntries(diabRecord, dinnerInterval);
            } else if (!(flatSeconds <= dinnerEndSeconds || flatSeconds >= snackStartSeconds)) {
                if (!isEx6) {
                    isEx6 = true;
                }
                addRecordEntries(diabRecord, eveningInterval);
            } else if (snackEndSeconds > snackStartSeconds) { //usual case > normal
                // True only when the time of day from getLaterTime is below the record's own and
                // the record is before breakfast starts. This is a separate if, so the same record
                // can also land in bedtimeInterval or lateNightInterval below.
                if (!(flatSecondsLater >= flatSeconds || flatSeconds >= breakfastStartSeconds)) {
                    if (!isEx7) {
                        isEx7 = true;
                    }
                    addRecordEntries(diabRecord, nightBeforeBreakfastInterval);
                }
                // This test applies when snackStart is below snackEnd, and it runs whether or not
                // the night test above matched. With snack 75600..79200, a record at 77000 goes to
                // bedtimeInterval. One at 80000 goes to lateNightInterval only if 80000 is below
                // the value of its DateUtils earlier time.
                if (!(flatSeconds < snackStartSeconds || flatSeconds > snackEndSeconds)) {
                    if (!isEx8) {
                        isEx8 = true;
                    }
                    addRecordEntries(diabRecord, bedtimeInterval);
                } else if (!(flatSeconds <= snackEndSeconds || flatSeconds >= flatSecondsEarlier)) {
                    if (!isEx9) {
                        isEx9 = true;
                    }
                    addRecordEntries(diabRecord, lateNightInterval);
                }
            } else if (snackEndSeconds < snackStartSeconds) { //usual case < abnormal
                // This branch handles a snack window that wraps past midnight, e.g. start 79200
                // and end 3600, and its three tests are separate ifs. With breakfast starting at
                // 25200, a record at 81000 goes to bedtimeInterval and one at 18000 to
                // nightBeforeBreakfastInterval. One at 1800 goes to bedtimeAfterMidnightInterval
                // only when its later time's value is below 1800. Equal snack bounds match neither
                // branch, so such records are dropped.
                if (!(snackEndSeconds >= flatSeconds || flatSeconds >= breakfastStartSeconds)) {
                    if (!isEx7) {
                        isEx7 = true;
                    }
                    addRecordEntries(diabRecord, nightBeforeBreakfastInterval);
                }
                if (!(snackStartSeconds >= flatSeconds)) {
                    if (!isEx8) {
                        isEx8 = true;
                    }
                    addRecordEntries(diabRecord, bedtimeInterval);
                }
                if (!(flatSecondsLater >= flatSeconds || flatSeconds >= snackEndSeconds)) {
                    if (!isEx10) {
                        isEx10 = true;
                    }
                    addRecordEntries(diabRecord, bedtimeAfterMidnightInterval);
                }
            }
        }

        //Set Summary Translations
        addSummaryEntries(bedtimeInterval);
        addSummaryEntries(lateNightInterval);
        addSummaryEntries(dinnerInterval);
        addSummaryEntries(eveningInterval);
        addSummaryEntries(lunchInterval);
        addSummaryEntries(nightBeforeBreakfastInterval);
        addSummaryEntries(breakfastInterval);
        addSummaryEntries(morningInterval);
        addSummaryEntries(afternoonInterval);
        addSummaryEntries(bedtimeAfterMidnightInterval);

        // Labels go on entry 0, which is a reading when the interval has one, otherwise its first
        // summary line. They must come after addSummaryEntries so intervals with only units,
        // pictures or carbs still get a label. nightBeforeBreakfastInterval and lateNightInterval share the night label, and bedtimeInterval
        // and bedtimeAfterMidnightInterval share the bedtime label.
        if (breakfastInterval.getDatas().size() != 0) {
            breakfastInterval.getDatas().get(0).setLabel(getString(R.string.breakfast));
        }
        if (morningInterval.getDatas().size() != 0) {
            morningInterval.getDatas().get(0).setLabel(getString(R.string.morning));
        }
        if (nightBeforeBreakfastInterval.getDatas().size() != 0) {
            nightBeforeBreakfastInterval.getDatas().get(0).setLabel(getString(R.string.night));
        }
        if (lunchInterval.getDatas().size() != 0) {
            lunchInterval.getDatas().get(0).setLabel(getString(R.string.lunch));
        }
        if (afternoonInterval.getDatas().size() != 0) {
            afternoonInterval.getDatas().get(0).setLabel(getString(R.string.afternoon));
        }
        if (dinnerInterval.getDatas().size() != 0) {
            dinnerInterval.getDatas().get(0).setLabel(getString(R.string.dinner));
        }
        if (eveningInterval.getDatas().size() != 0) {
            eveningInterval.getDatas().get(0).setLabel(getString(R.string.evening));
        }
        if (bedtimeInterval.getDatas().size() != 0) {
            bedtimeInterval.getDatas().get(0).setLabel(getString(R.string.bedtime));
        }
        if (lateNightInterval.getDatas().size() != 0) {
            lateNightInterval.getDatas().get(0).setLabel(getString(R.string.night));
        }
        if (bedtimeAfterMidnightInterval.getDatas().size() != 0) {
            bedtimeAfterMidnightInterval.getDatas().get(0).setLabel(getString(R.string.bedtime));
        }

        //Merge Rules
        BookExpandableData earlyGroup = mergeQuad(bedtimeAfterMidnightInterval, nightBeforeBreakfastInterval, breakfastInterval, morningInterval);
        BookExpandableData middayGroup = mergePair(lunchInterval, afternoonInterval);
        BookExpandableData lateGroup = mergeQuad(dinnerInterval, eveningInterval, bedtimeInterval, lateNightInterval);

        // Day order is early (bedtimeAfterMidnightInterval, nightBeforeBreakfastInterval, breakfastInterval, morningInterval), then midday (lunchInterval, afternoonInterval), then
        // late (dinnerInterval, eveningInterval, bedtimeInterval, lateNightInterval). A null group means all its intervals had no display
        // entries, and it is skipped, so a day has zero to three groups.
        if (earlyGroup != null)
            dataPeriods.add(earlyGroup);
        if (middayGroup != null)
            dataPeriods.add(middayGroup);
        if (lateGroup != null)
            dataPeriods.add(lateGroup);

        return dataPeriods;
    }

    /**
     * Adds one record's contributions to an interval. A glucose reading, and any weight with its
     * BMI, become display entries right away. Activity units, insulin units, item count and meal
     * count are only accumulated here, and addSummaryEntries later turns them into totals. The
     * record itself is always appended to the detail list, even when it adds no display entry.
     */
    private void addRecordEntries(DiabRecord diabRecord, BookIntervalData bookData) {
        // A measurement is skipped when its product's id is 85; a measurement with no product is
        // shown.
        if (diabRecord.getMeasurement() != null && (diabRecord.getMeasurement().getProduct() == null || diabRecord.getMeasurement().getProduct().getId() != 85)) {
            String displayValue = AppUtils.formatGlucose(diabRecord.getMeasurement().getRate());
            String unitText = AppState.getInstance().getPrimaryConfig().getProfile().getBloodGlucoseUnit().toString();
            bookData.addData(new BookData(displayValue, unitText ));
        }
        if (diabRecord.getActivity() != null) {
            bookData.addFastUnits(diabRecord.getActivity().getUnits());
        }
        if (diabRecord.getInsulin() != null) {
            bookData.addSlowUnits(diabRecord.getInsulin().getUnits());
        }
        if (diabRecord.getItems() != null) {
            bookData.addPicCount(diabRecord.getItems().size());
        }
        if (diabRecord.getMeal() != null) {
            bookData.addCount(diabRecord.getMeal().getCount());
        }
        if (diabRecord.getWeight() != null) {
            float weight = diabRecord.getWeight();
            // Only the exact string lbs selects pounds; any other unit shows the weight as it is,
            // with the kg label.
            if (AppState.getInstance().getPrimaryConfig().getProfile().getWeightUnit().equals("lbs")) {
                bookData.addData(new BookData(String.valueOf(ImperialConverter.kgToLbs(weight)), getString(R.string.lbs)));
            } else {
                bookData.addData(new BookData(String.valueOf(weight), getString(R.string.kg)));
            }
            // BMI is shown only when the record has both a weight and a BMI. It is computed from
            // the profile's height and this record's weight rather than read from getBmi.
            if (diabRecord.getBmi() != null) {
                bookData.addData(new BookData(String.valueOf(ImperialConverter.calculateBmi(AppState.getInstance().getPrimaryConfig().getProfile().getHeight(), weight)), getString(R.string.bmi)));
            }
        }
        bookData.addDetailData(diabRecord);
    }

    /**
     * Appends one entry per non-zero total, in the order fast units, slow units, pictures, carbs;
     * an interval whose totals are all zero gets none. It reads the accumulated totals once, so it
     * must run after every record has been added.
     */
    private void addSummaryEntries(BookIntervalData bookData) {
        if (bookData.getFastUnitsRounded() != 0) {
            bookData.addData(new BookData("" + bookData.getFastUnitsRounded(), getString(R.string.fast_u)));
        }
        if (bookData.getSlowUnits() != 0) {
            bookData.addData(new BookData("" + bookData.getSlowUnits(), getString(R.string.slow_u)));
        }
        if (bookData.getPicCount() != 0) {
            bookData.addData(new BookData("" + bookData.getPicCount(), getString(R.string.pictures)));
        }
        if (bookData.getCount() != 0) {
            String formattedValue = CarbUnitConverter.format(bookData.getCount(), AppState.getInstance().getPrimaryConfig().getProfile().getCarbsUnit());
            // The carb label follows the profile's unit: ex for AppState.CarbUnit.ex, and g for
            // every other unit.
            if (AppState.getInstance().getPrimaryConfig().getProfile().getCarbsUnit() == AppState.CarbUnit.ex) {
                bookData.addData(new BookData(formattedValue, getString(R.string.ex)));
            } else {
                bookData.addData(new BookData(formattedValue, getString(R.string.g_2)));
            }
        }
    }

    /**
     * Copies the interval's entries and records into new lists, so the group does not share the
     * interval's lists.
     */
    private BookExpandableData buildSingleGroup(BookIntervalData date1234) {
        List<BookData> datas = new ArrayList<>();
        datas.addAll(date1234.getDatas());
        List<DiabRecord> records = new ArrayList<>();
        records.addAll(date1234.getDetailDatas());

        BookExpandableData dataGroup = new BookExpandableData(nextGroupId+=1, datas, records);
        return dataGroup;
    }

    /**
     * Precondition: date123 has at least one entry, since get(0) is called; the merge methods pass
     * only non-empty intervals. The output order is date1234 then date123. The first entry of the
     * second interval is marked selected, as every multi-interval builder does for each interval
     * after the first.
     */
    private BookExpandableData buildPairGroup(BookIntervalData date1234, BookIntervalData date123) {
        date123.getDatas().get(0).setSelected(true);

        List<BookData> datas = new ArrayList<>();
        datas.addAll(date1234.getDatas());
        datas.addAll(date123.getDatas());
        List<DiabRecord> records = new ArrayList<>();
        records.addAll(date1234.getDetailDatas());
        records.addAll(date123.getDetailDatas());

        BookExpandableData dataGroup = new BookExpandableData(nextGroupId+=1, datas, records);
        return dataGroup;
    }

    /**
     * The output order follows the parameters, and the first entries of the second and third
     * intervals are marked selected. mergeTriple passes its own second argument first.
     */
    private BookExpandableData buildTripleGroup(BookIntervalData date1234, BookIntervalData date123, BookIntervalData date12) {
        date12.getDatas().get(0).setSelected(true);
        date123.getDatas().get(0).setSelected(true);

        List<BookData> datas = new ArrayList<>();
        datas.addAll(date1234.getDatas());
        datas.addAll(date123.getDatas());
        datas.addAll(date12.getDatas());
        List<DiabRecord> records = new ArrayList<>();
        records.addAll(date1234.getDetailDatas());
        records.addAll(date123.getDetailDatas());
        records.addAll(date12.getDetailDatas());

        BookExpandableData dataGroup = new BookExpandableData(nextGroupId+=1, datas, records);
        return dataGroup;
    }

    /**
     * The output order follows the parameters, with the first entry of each of the last three
     * intervals marked selected.
     */
    private BookExpandableData buildQuadGroup(BookIntervalData date1234, BookIntervalData date123, BookIntervalData date12, BookIntervalData date12a) {
        date123.getDatas().get(0).setSelected(true);
        date12.getDatas().get(0).setSelected(true);
        date12a.getDatas().get(0).setSelected(true);

        List<BookData> datas = new ArrayList<>();
        datas.addAll(date1234.getDatas());
        datas.addAll(date123.getDatas());
        datas.addAll(date12.getDatas());
        datas.addAll(date12a.getDatas());
        List<DiabRecord> records = new ArrayList<>();
        records.addAll(date1234.getDetailDatas());
        records.addAll(date123.getDetailDatas());
        records.addAll(date12.getDetailDatas());
        records.addAll(date12a.getDetailDatas());

        BookExpandableData dataGroup = new BookExpandableData(nextGroupId+=1, datas, records);
        return dataGroup;
    }

    //Fragment
    public static LogbookFragment newInstance() {
        LogbookFragment fragment = new LogbookFragment();
        return fragment;
    }

    //Load
    private void loadRecords() {
        // Cleared at once, so hasRecordsOn, scrollToDate and getDayCalendars see no days while the
        // load runs.
        dayGroups.clear();
        new AsyncTask<Void, Void, List<DiabRecord>>() {

            // Runs off the main thread. It keeps records from the start of the day three months
            // back through the end of today, drops those whose measurement product has
            // continuous-monitoring therapy, and sorts the rest newest first.
            @Override protected List<DiabRecord> doInBackground(Void... lists) {

                //Sorting Section
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -3);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(Calendar.HOUR_OF_DAY, 23);
                calendar2.set(Calendar.MINUTE, 59);
                calendar2.set(Calendar.SECOND, 59);

                List<DiabRecord> list = new ArrayList<>();
                for (DiabRecord diabRecord : AppState.getInstance().getProfiles()) {
                    // Both ends of the range are inclusive.
                    if (diabRecord.getDate().getTime() >= calendar.getTimeInMillis() && diabRecord.getDate().getTime() <= calendar2.getTimeInMillis()) {
                        GlucoseData glucose = diabRecord.getMeasurement();
                        if (glucose != null && glucose.getProduct() != null && glucose.getProduct().getTherapyType() == AppState.TherapyType.continuousMonitoring)
                        {
                            continue;
                        }
                        list.add(diabRecord);
                    }
                }
                // Newest first. The day split below depends on each day's records being adjacent,
                // and bucketRecords walks each day backwards to get them oldest first.
                Collections.sort(list, new Comparator<DiabRecord>() {
                    @Override
                    public int compare(DiabRecord o1, DiabRecord o2) {
                        return o2.getDate().compareTo(o1.getDate());
                    }
                });
                return list;
            }

            @Override protected void onPreExecute() {
                super.onPreExecute();
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                    }
                });
            }
            
            @Override protected void onPostExecute(List<DiabRecord> diabRecords) {
                super.onPostExecute(diabRecords);
                // A fragment detached while the task ran has no activity or resources to show
                // the days with.
                if (diabRecords == null || getActivity() == null) {
                    return;
                }

                // Because the list is sorted, records from the same day are adjacent. Starting a
                // new list whenever the formatted day changes therefore gives one list per day,
                // newest day first. Invalid records are left out, so a day whose records are all
                // invalid gets no list.
                ArrayList<ArrayList<DiabRecord>> recordsByDate = new ArrayList<>();
                ArrayList<DiabRecord> tempRecords = null;
                String dateCondition = "";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

                for (int i = 0; i < diabRecords.size(); i++){
                    DiabRecord diabRecord = diabRecords.get(i);
                    if (diabRecord.isValid())
                    {
                        String formatDateTime = simpleDateFormat.format(diabRecord.getDate());
                        if (!formatDateTime.equals(dateCondition)) {
                            tempRecords = new ArrayList<>();
                            recordsByDate.add(tempRecords);
                            dateCondition = formatDateTime;
                        }
                        tempRecords.add(diabRecord);
                    }
                }

                // Tapping a record opens EditRecordActivity with the record in the record extra.
                DayGroupAdapter groupAdapter = new DayGroupAdapter(new DayGroupAdapter.RecordClickListener() {
                    @Override
                    public void onRecordClick(DiabRecord record) {
                        startActivity(new Intent(getActivity(), EditRecordActivity.class).putExtra("record", record));
                    }
                });

                //Bucket Logic
                UserProfile profile = AppState.getInstance().getPrimaryConfig().getProfile();

                // Each meal window takes its target's getMin as the start and getMax as the end.
                int snackStart = profile.getSnackTarget().getMin();
                int snackEnd = profile.getSnackTarget().getMax();
                int dinnerStart = profile.getDinnerTarget().getMin();
                int dinnerEnd = profile.getDinnerTarget().getMax();
                int lunchStart = profile.getLunchTarget().getMin();
                int lunchEnd = profile.getLunchTarget().getMax();
                int breakfastStart = profile.getBreakfastTarget().getMin();
                int breakfastEnd = profile.getBreakfastTarget().getMax();

                // Cleared again here, so a load that started before the previous one posted
                // replaces its days instead of adding to them.
                dayGroups.clear();
                // Each day is labelled with the yyyy/MM/dd of its first record. A day whose
                // intervals all merge to null is left out.
                for (int i = 0; i < recordsByDate.size(); i++) {
                    SimpleDateFormat debugFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                    String formatDateTime = debugFormat.format(recordsByDate.get(i).get(0).getDate());

                    List<BookExpandableData> dataPeriods = bucketRecords(recordsByDate.get(i),
                            snackStart, snackEnd,
                            dinnerStart, dinnerEnd,
                            lunchStart, lunchEnd,
                            breakfastStart, breakfastEnd);

                    if (dataPeriods.size() != 0) {
                        dayGroups.add(new BookGroupData(formatDateTime, dataPeriods));
                    }

                }

                // addGroups copies the days into the adapter's own list, so later clears of
                // dayGroups do not empty the list on screen.
                groupAdapter.addGroups(dayGroups);
                // A new adapter is built on every load and replaces the previous one, so rows from
                // the last load are dropped.
                recyclerView.swapAdapter(groupAdapter, false);
                recyclerView.setAdapter(groupAdapter);
            }
        }.execute(new Void[0]);
    }

    /**
     * Compares calendar days by formatting both sides as yyyyMMdd: the day's stored label, turned
     * back into a Date, and targetDate. The time of day of targetDate therefore does not matter.
     * Returns false while no load has finished, or when no day was kept.
     */
    public Boolean hasRecordsOn(Date targetDate) {
        for (BookGroupData dayGroup : dayGroups) {
            Date dayDate = new Date(dayGroup.getDate());
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String targetString = targetFormat.format(dayDate);
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String sourceString = sourceFormat.format(targetDate);

            if (targetString.equals(sourceString))
                return true;
        }
        return false;
    }

    /**
     * Scrolls to the matching day's index in dayGroups, which is its position in the list, since
     * the adapter was filled from the same days in the same order. Shows a no-data toast when no
     * day matches.
     */
    public void scrollToDate(Date date){
        if (hasRecordsOn(date)) {
            int index = 0;
            for (BookGroupData dayGroup : dayGroups) {
                Date dayDate = new Date(dayGroup.getDate());
                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String targetString = targetFormat.format(dayDate);
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String sourceString = sourceFormat.format(date);

                if (targetString.equals(sourceString))
                    recyclerView.scrollToPosition(index);
                index++;
            }
        } else {
            Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns one Calendar per loaded day, newest first, each set from the day's stored yyyy/MM/dd
     * label.
     */
    public List<Calendar> getDayCalendars() {
        List<Calendar> dayArray = new ArrayList<>();
        for (BookGroupData dayGroup : dayGroups) {
            if (dayGroup != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(dayGroup.getDate()));
                dayArray.add(calendar);
            }
        }
        return dayArray;
    }

    //Observe
    @Override
    public void update(Observable o, Object arg) {
        if (getActivity() == null) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so update must arrive on a thread
        // that has one. Each notification schedules its own reload after 500 ms, and earlier ones
        // are not cancelled. A reload is skipped once the fragment has left its activity.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() != null) loadRecords();
            }
        }, 500);
    }
}
