/*
 * Renders one day of a user's diabetes dashboard: glucose readings, a continuous glucose line,
 * bolus, carb and basal charts, time-in-range percentages, steps and BMI. A ZoomDataSource
 * presenter reaches the fragment through onResult and pushes data back through the ZoomView
 * overrides showDaySummary, showBgChart and showDatePicker, which hand the values to private chart
 * builders. The shown day is kept only as text in tvDate, and swipes and zoom buttons parse it
 * back with dateFormat, so that text and the pattern must match. The time-in-range card is fetched
 * separately through FenbedexAPI by loadAverageGlucose whenever the date changes or the delayed
 * refresh runs. Lifecycle callbacks start and stop the presenter, schedule that refresh and upload
 * device records kept in AppState.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.api.request.AddRecordsRequest
import com.fenbedex.fenbedex.app.AppUtils
import com.fenbedex.fenbedex.manager.AnalyticsManager
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate
import com.fenbedex.fenbedex.pages.main.dashboard.chart.BasalEntry
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartLabels
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartPoint
import com.fenbedex.fenbedex.pages.main.dashboard.chart.ChartUtils
import com.fenbedex.fenbedex.pages.main.dashboard.chart.SwipeTouchListener
import com.fenbedex.fenbedex.views.ScrollViewAlpha
import com.fenbedex.fenbedex.views.TextViewBtnAlpha
import com.fenbedex.fenbedex.webservices.restapi.FenbedexAPI
import com.fenbedex.fenbedex.webservices.WebservicesManager
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.gms.common.internal.Preconditions
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every presenter!! call in this class assumes onResult has already stored a presenter, and throws
 * NullPointerException if it has not.
 */
class DashboardGeneralFragment : Fragment(), ZoomView {

    private lateinit var tvDate: TextViewBtnAlpha
    private lateinit var tvGlucoseValue: TextView
    private lateinit var tvGlucoseUnit: TextView
    private lateinit var tvInsulinValue: TextView
    private lateinit var tvCarbsValue: TextView
    private lateinit var tvGlucoseChartUnit: TextView
    private lateinit var tvAverageBloodGlucoseValue: TextView
    private lateinit var tvInsulin: TextView
    private lateinit var tvLessThan54Title: TextView
    private lateinit var tv54To69Title: TextView
    private lateinit var tv70To180Title: TextView
    private lateinit var tv181To250Title: TextView
    private lateinit var tvGreaterThan250Title: TextView
    private lateinit var tvLessThan54: TextView
    private lateinit var tv54To69: TextView
    private lateinit var tv70To180: TextView
    private lateinit var tv181To250: TextView
    private lateinit var tvGreaterThan250: TextView
    private lateinit var tvNumberOfStepsValue: TextView
    private lateinit var tvGoalAchievedAtValue: TextView
    private lateinit var tvActivityTimeValue: TextView

    private lateinit var tvWeightValue: TextView
    private lateinit var tvBmiStatus: TextView
    private lateinit var vLow: View
    private lateinit var vHealthy: View
    private lateinit var vHigh: View
    private lateinit var vObese: View
    /**
     * Holds the BMI category indicator made visible by the last updateBmiView call, so the next
     * call can hide it before showing another; null until the first visible BMI update.
     */
    private var currentView: View? = null
    private lateinit var shadow1: View
    private lateinit var shadow2: View
    private lateinit var shadow3: View
    private lateinit var shadow4: View
    private lateinit var shadow5: View
    private lateinit var ivBmiRing: ImageView
    /**
     * Assigned in onCreateView, so every method reading it must run after the view is created.
     */
    private lateinit var mContext: Context
    /**
     * Its guidePercent is set by updateBmiView to place the BMI marker along the scale, as a
     * fraction from 0 to 1.
     */
    private lateinit var guideline6: Guideline

    private lateinit var vGlucoseChart: RelativeLayout
    private lateinit var vBasalBolusGlucoseChart: RelativeLayout
    private lateinit var bolusCarbsChart: BarChart
    private lateinit var bolusNumChart: BarChart
    private lateinit var basalChart: LineChart

    private lateinit var vAverageBloodGlucoseChart: RelativeLayout
    private lateinit var averageBloodGlucoseChart: HorizontalBarChart

    private lateinit var vNumberOfSteps: RelativeLayout
    private lateinit var vWeight: RelativeLayout
    private lateinit var vGraph: LineChart
    private lateinit var vGraph2: LineChart
    private lateinit var vGraphBG: LineChart
    private lateinit var BasalBolusBGChart: LineChart

    /**
     * Null until onResult runs; getPresenter exposes it as it stands.
     */
    private var presenter: ZoomDataSource? = null
    /**
     * A var, used to parse the tvDate text back into a Date; swipe right assigns a new formatter
     * with the same pattern and default locale.
     */
    private var dateFormat = SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault())

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and is
     * used only to delay refreshRunnable.
     */
    private val handler = Handler()
    private val className = DashboardGeneralFragment::class.java.name

    /**
     * Used only by buildBasalData to format today's date, so it can be compared with the day being
     * drawn.
     */
    private val displayDateFormat = SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault())
    /**
     * Formats the day bounds sent to the average glucose request; the Z pattern adds a numeric
     * offset, so local midnight in a +0100 zone gives a time of 00:00:00+0100.
     */
    private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK)

    /**
     * Reloads and redraws the presenter's data, then fetches the average glucose for the
     * presenter's current date; onResume and onHiddenChanged post it after 300 ms.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            presenter!!.reloadData()
            presenter!!.refresh()
            loadAverageGlucose(presenter!!.getDate())
        }
    }

    /**
     * Returns null until onResult has stored a presenter.
     */
    fun getPresenter(): ZoomDataSource? {
        return presenter
    }

    /**
     * Draws the same shaded time ranges on both background charts, the one behind the glucose
     * chart and the one behind the basal/bolus charts.
     */
    override fun showBgChart(minDPia: Float, maxDPia: Float, minGPia: Float, maxGPia: Float, minDPpia: Float, maxDPpia: Float, minGPpia: Float, maxGPpia: Float) {

        showTimeRanges(vGraphBG, minDPia, maxDPia, minGPia,  maxGPia, minDPpia, maxDPpia, minGPpia, maxGPpia)
        showTimeRanges(BasalBolusBGChart, minDPia, maxDPia, minGPia,  maxGPia, minDPpia, maxDPpia, minGPpia, maxGPpia)

    }

    /**
     * Draw the shaded time ranges of a day on a background chart
     */
    private fun showTimeRanges(chart: LineChart, minDPia: Float, maxDPia: Float, minGPia: Float, maxGPia: Float,
                               minDPpia: Float, maxDPpia: Float, minGPpia: Float, maxGPpia: Float) {
        // Clearing first removes the previous day's ranges, so blocks do not pile up across calls.
        chart.clear()
        // One transparent zero point per hour label makes the X axis cover the whole day, even
        // when the ranges cover only part of it.
        val hourValues = ArrayList<Entry>()
        for (i in ChartLabels.mHourArray.indices) {
            hourValues.add(Entry(i.toFloat(), 0f))
        }
        val hourDataSet = LineDataSet(hourValues, "")
        hourDataSet.setDrawCircles(false)
        hourDataSet.setDrawCircles(false)
        hourDataSet.setDrawValues(false)
        hourDataSet.setDrawIcons(false)
        hourDataSet.setColor(Color.TRANSPARENT)

        val dataSets = ArrayList<ILineDataSet>()
        // A range that ends before it starts goes past midnight and is drawn in two parts
        if (maxDPia < minDPia) {
            // For example, minDPia 22 and maxDPia 2 give one block from 22 to 23 and another from
            // 0 to 2.
            dataSets.add(buildRangeDataSet(minDPia, 23f))
            dataSets.add(buildRangeDataSet(0f, maxDPia))
        } else {
            dataSets.add(buildRangeDataSet(minDPia, maxDPia))
        }
        if (maxGPia < minGPia) {
            dataSets.add(buildRangeDataSet(minGPia, 23f))
            dataSets.add(buildRangeDataSet(0f, maxGPia))
        } else {
            dataSets.add(buildRangeDataSet(minGPia, maxGPia))
        }
        if (maxDPpia < minDPpia) {
            dataSets.add(buildRangeDataSet(minDPpia, 23f))
            dataSets.add(buildRangeDataSet(0f, maxDPpia))
        } else {
            dataSets.add(buildRangeDataSet(minDPpia, maxDPpia))
        }
        // Added after the range blocks, and drawn in a transparent color, so it only sets the
        // extent of the axis.
        dataSets.add(hourDataSet)
        chart.data = LineData(dataSets)
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    /**
     * Create a filled block between two hours
     */
    private fun buildRangeDataSet(start: Float, end: Float): ILineDataSet {
        // The four points trace a rectangle: up at start, across at height 1, down at end; with
        // fill on, the area under that outline becomes a block, e.g. start 7 and end 9 shade hours
        // 7 to 9.
        val values = ArrayList<Entry>()
        values.add(Entry(start, 0f))
        values.add(Entry(start, 1f))
        values.add(Entry(end, 1f))
        values.add(Entry(end, 0f))
        val rangeDataSet = LineDataSet(values, "")
        rangeDataSet.setDrawCircles(false)
        rangeDataSet.setDrawCircles(false)
        rangeDataSet.setDrawValues(false)
        rangeDataSet.setDrawIcons(false)
        // Fill is what makes the block visible; the outline itself is drawn in a transparent
        // color.
        rangeDataSet.setDrawFilled(true)
        rangeDataSet.setFillColor(Color.parseColor("#F7F7F7"))
        rangeDataSet.setColor(Color.TRANSPARENT)
        return rangeDataSet
    }

    override fun showDatePicker(minDate: Long, maxDate: Long, currentCalendar: Calendar) {
        // Each picked date goes to the presenter, is logged as an analytics event and triggers a
        // new average glucose fetch, the same three steps the swipe handlers take.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val calendar = Calendar.getInstance()
            // Only year, month and day are set, so the new Calendar keeps the current time of day;
            // the month arrives zero-based from the dialog, as Calendar expects.
            calendar.set(year, month, dayOfMonth)
            presenter!!.setDate(calendar.time)
            sendCalendarEvent(calendar.time)
            loadAverageGlucose(calendar.time)
        }
        val datePickerDialog = DatePickerDialog(context!!, dateSetListener,
                currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH))
        // The presenter supplies these bounds in milliseconds, so the dialog cannot pick a day
        // outside them.
        datePickerDialog.datePicker.minDate = minDate
        datePickerDialog.datePicker.maxDate = maxDate
        datePickerDialog.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stored for use by later methods; the analytics event is sent each time the view is
        // created, not only once per fragment.
        this.mContext = inflater.context
        AnalyticsManager.getInstance().sendEvent("generalScreen:show")
        return inflater.inflate(R.layout.fragment_dashboard_general, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each lookup is asserted non-null, so a layout without one of these ids fails here rather
        // than later.
        tvGlucoseValue = view.findViewById(R.id.tvGlucoseValue)!!
        tvGlucoseUnit = view.findViewById(R.id.tvGlucoseUnit)!!
        tvInsulinValue = view.findViewById(R.id.tvInsulinValue)!!
        tvCarbsValue = view.findViewById(R.id.tvCarbsValue)!!
        tvGlucoseChartUnit = view.findViewById(R.id.tvGlucoseChartUnit)!!
        tvAverageBloodGlucoseValue = view.findViewById(R.id.tvAverageBloodGlucoseValue)!!
        tvLessThan54Title = view.findViewById(R.id.tvLessThan54Title)!!
        tv54To69Title = view.findViewById(R.id.tv54To69Title)!!
        tv70To180Title = view.findViewById(R.id.tv70To180Title)!!
        tv181To250Title = view.findViewById(R.id.tv181To250Title)!!
        tvGreaterThan250Title = view.findViewById(R.id.tvGreaterThan250Title)!!
        tvLessThan54 = view.findViewById(R.id.tvLessThan54)!!
        tv54To69 = view.findViewById(R.id.tv54To69)!!
        tv70To180 = view.findViewById(R.id.tv70To180)!!
        tv181To250 = view.findViewById(R.id.tv181To250)!!
        tvGreaterThan250 = view.findViewById(R.id.tvGreaterThan250)!!
        tvNumberOfStepsValue = view.findViewById(R.id.tvNumberOfStepsValue)!!
        tvGoalAchievedAtValue = view.findViewById(R.id.tvGoalAchievedAtValue)!!
        tvActivityTimeValue = view.findViewById(R.id.tvActivityTimeValue)!!
        tvInsulin = view.findViewById(R.id.tvInsulin)!!
        tvWeightValue = view.findViewById(R.id.tvWeightValue)!!
        tvBmiStatus = view.findViewById(R.id.tvBmiStatus)!!
        // The four BMI category indicators are bound by color id: purple for low, green for
        // healthy, yellow for high and red for obese, matching the branches in updateBmiView.
        vLow = view.findViewById(R.id.vPurple)!!
        vHealthy = view.findViewById(R.id.vGreen)!!
        vHigh = view.findViewById(R.id.vYellow)!!
        vObese = view.findViewById(R.id.vRed)!!
        ivBmiRing = view.findViewById(R.id.ivBmiRing)!!
        guideline6 = view.findViewById(R.id.guideline6)!!

        vGlucoseChart = view.findViewById(R.id.vGlucoseChart)!!
        vBasalBolusGlucoseChart = view.findViewById(R.id.basalbolusChart)!!
        vAverageBloodGlucoseChart = view.findViewById(R.id.vAverageBloodGlucoseChart)!!
        vNumberOfSteps = view.findViewById(R.id.vNumberOfSteps)!!
        vWeight = view.findViewById(R.id.vWeight)!!


        tvDate = view.findViewById(R.id.tvbaDate)!!
        // Tapping the date asks the presenter to clear; what that resets happens inside the
        // presenter.
        tvDate.setOnClickListener { presenter!!.clear() }
        val scrollView: ScrollViewAlpha = view.findViewById(R.id.scrollView)!!
        scrollView
            .setOnTouchListener(object : SwipeTouchListener(context) {
                override fun onSwipeLeft() {
                    val shownDate = dateFormat.parse(tvDate.text.toString())
                    val c = Calendar.getInstance()
                    c.time = shownDate
                    c.add(Calendar.DAY_OF_MONTH, 1)
                    // The parsed date has no time part, so c is midnight of the next day; when
                    // today is shown, that midnight is still ahead of now and the swipe is
                    // ignored.
                    if (c.time.after(Calendar.getInstance().time)) {
                        return
                    }
                    presenter!!.setDate(c.time)
                    sendCalendarEvent(c.time)
                    loadAverageGlucose(c.time)
                }
                override fun onSwipeRight() {
                    dateFormat = SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault())
                    val shownDate = dateFormat.parse(tvDate.text.toString())
                    val c = Calendar.getInstance()
                    c.time = shownDate
                    // Moving back has no lower bound here, unlike the date picker, which applies
                    // the presenter's minimum date.
                    c.add(Calendar.DAY_OF_MONTH, -1)
                    presenter!!.setDate(c.time)
                    sendCalendarEvent(c.time)
                    loadAverageGlucose(c.time)
                }
            })
        // Opens the device tutorial with the pump therapy type passed as the "type" extra.
        view.findViewById<View>(R.id.info2)!!.setOnClickListener {
            startActivity(Intent(mContext, DevicesTutorialActivity::class.java)
                    .putExtra("type", AppState.TherapyType.pump))
        }
        // Tapping the weight card opens the BMI info screen with a fade transition.
        view.findViewById<View>(R.id.vWeight)!!.setOnClickListener {
            val intent = Intent(activity, BmiInfoActivity::class.java)
            activity!!.startActivity(intent)
            activity!!.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }


        view.findViewById<ImageView>(R.id.ivZoomIn)!!.setOnClickListener {
            try {
                // The shown date is parsed to local midnight and passed as milliseconds in the
                // "date" extra; when the text does not match the pattern, the tap is logged and
                // nothing opens.
                val shownDate = dateFormat.parse(tvDate.text.toString())
                val c = Calendar.getInstance()
                c.time = shownDate
                startActivity(Intent(context, ZoomActivity::class.java).putExtra("date", c.timeInMillis))
            } catch (e: ParseException) {
                Log.d(className, e.toString())
            }
        }

        // Same as the glucose zoom above, but opens ZoomBasalBolus for the insulin charts.
        view.findViewById<ImageView>(R.id.ivZoomInib)!!.setOnClickListener {
            try {
                val shownDate = dateFormat.parse(tvDate.text.toString())
                val c = Calendar.getInstance()
                c.time = shownDate
                startActivity(Intent(mContext, ZoomBasalBolus::class.java).putExtra("date", c.timeInMillis))
            } catch (e: ParseException) {
                Log.d(className, e.toString())
            }
        }

        vGraph2 = view.findViewById(R.id.cgmChart)!!
        vGraph = view.findViewById(R.id.glucoseChart)!!
        vGraphBG = view.findViewById(R.id.glucoseBGChart)!!
        // The background chart gets the base style, while the two glucose charts get the line
        // style plus 10 of extra top offset so the labels have room.
        ChartUtils.styleBaseChart(vGraphBG)
        ChartUtils.styleLineChart(vGraph2)
        ChartUtils.styleLineChart(vGraph)
        vGraph2.setExtraOffsets(0f, 10f, 0f, 0f)
        vGraph.setExtraOffsets(0f, 10f, 0f, 0f)

        averageBloodGlucoseChart = view.findViewById(R.id.averageBloodGlucoseChart)!!
        ChartUtils.styleHorizontalBarChart(averageBloodGlucoseChart)

        BasalBolusBGChart = view.findViewById(R.id.BasalBolusBGChart)!!
        bolusCarbsChart = view.findViewById(R.id.bolusCarbsChart)!!
        bolusNumChart = view.findViewById(R.id.bolusNumChart)!!
        basalChart = view.findViewById(R.id.basalChart)!!

        // The four insulin/carb charts are styled together because they are stacked in one card.
        ChartUtils.styleDashboardCharts(BasalBolusBGChart, bolusCarbsChart,bolusNumChart,basalChart)

        shadow1 = view.findViewById(R.id.shadow1)!!
        shadow2 = view.findViewById(R.id.shadow2)!!
        shadow3 = view.findViewById(R.id.shadow3)!!
        shadow4 = view.findViewById(R.id.shadow4)!!
        shadow5 = view.findViewById(R.id.shadow5)!!

        // Needs the card and shadow views bound above; hides or shows cards before the presenter
        // delivers any data.
        setCardDisplay()
        // The presenter is created with this fragment as its view; the presenter field itself is
        // filled only when onResult is called.
        DashboardGeneralPresenter(this)
    }

    /**
     * Sends the chosen date as epoch milliseconds under "calendar"; if building the JSON fails, no
     * event is sent.
     */
    private fun sendCalendarEvent(date: Date) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("calendar", date.time)
            AnalyticsManager.getInstance().sendEvent("generalScreen:calendar", jsonObject)
        } catch (ignored: JSONException) {
        }
    }

    override fun showDaySummary(date: String, glucoseUnit: String, maxValue: Float, glucoseAvg: String,
                                 rapidInsulinTotal: String, carbTotal: String,
                                 carbUnit: String,
                                 bgmGlucoseList: List<ChartPoint>, cgmGlucoseList: List<ChartPoint>,
                                 rapidActingInsulinArray: FloatArray, slowActingInsulinArray: FloatArray,
                                 basalList: List<BasalEntry>, carbArray: IntArray, maxBasal: Float,

                                 minDPia: Float, maxDPia: Float, minGPia: Float, maxGPia: Float,
                                 minDPpia: Float,
                                 stepTotal: String,  activityPercent: String,
                                 activityTimeTotal: String, insulinTxt:String, visibility: Boolean, weightAvg: String, bmi: Float
    ) {
        // This text is parsed back by the swipe and zoom handlers, so the presenter must format
        // date with the same "EEEE d MMMM yyyy" pattern and default locale.
        tvDate.text = date
        tvGlucoseUnit.text = glucoseUnit
        tvInsulinValue.text = rapidInsulinTotal
        tvCarbsValue.text = carbTotal
        tvNumberOfStepsValue.text = stepTotal
        tvInsulin.text = insulinTxt


        // The glucose meter readings and the continuous readings share maxValue, so both charts
        // get the same vertical scale.
        updateGlucoseChart(glucoseUnit, maxValue, bgmGlucoseList)

        updateCgmChart(glucoseUnit, maxValue, cgmGlucoseList)

        // maxBasal sets the basal axis only when no basal entries survive filtering; it also sets
        // the scale and margins of both bar charts.
        updateBolusAndBasalCharts(rapidActingInsulinArray, slowActingInsulinArray, basalList, carbArray, maxBasal, date)

        // Update Activity View
        updateActivityViews(stepTotal, activityPercent, activityTimeTotal)

        // Update Body Metrics View
        updateBmiView(visibility,weightAvg,bmi);

    }

    @SuppressLint("SetTextI18n")
    private fun updateGlucoseChart(unit: String, maxValue: Float, BGbolus: List<ChartPoint>) {

        // Update unit
        tvGlucoseChartUnit.text = "($unit)"

        // Reset chart
        vGraph.clear()

        // Throws if the secondary configuration has no glucose range; its low and high goals bound
        // the target band drawn below.
        val appState = AppState.getInstance().secondaryConfig.glucoseRange!!
        var lowBgmGoal = appState.low
        var highBgmGoal = appState.high

        val limit0 = vGraph.getAxisLeft()
        // Limit lines are kept by the axis across calls, so they are removed first or each refresh
        // would add another band.
        limit0.removeAllLimitLines()

        // Set Limits and color
        var lowBGM = 0F
        var midLowBGM = 0F
        var minOptimalBGM = 0F
        var maxOptimalBGM = 0F
        var midHighBGM = 0F
        var highBGM = 0F
        // The unit string decides both the axis step and the thresholds: mg/dL uses the raw
        // numbers, and any other unit converts them with AppUtils.toMmolPerLiter.
        if (unit == mContext.getString(R.string.mg_dl)) {
            // AxisLeft
            vGraph.getAxisLeft().setGranularity(50F)
            vGraph.setExtraOffsets(0f, 10f, 0f, 0f)
            var diassdd: Float = lowBgmGoal
            val limedsit: YAxis = vGraph.getAxisLeft()
            // Adds one thin line per unit from the low goal up to below the high goal, which
            // together draw a shaded target band behind the data; goals of 70 and 180 give 110
            // lines.
            while (diassdd < highBgmGoal) {
                val temp = LimitLine(diassdd, "")
                temp.setLineColor(Color.parseColor("#234fce4b"))
                temp.setLineWidth(1f)
                limedsit.addLimitLine(temp)
                diassdd++
            }
            vGraph.getAxisLeft().setDrawLimitLinesBehindData(true)

            // Thresholds in mg/dL; the colors below treat values up to 54 as very low, 70 to 180
            // as in range and above 250 as very high.
            lowBGM = 54f
            midLowBGM = 69f
            minOptimalBGM = 70f
            maxOptimalBGM = 180f
            midHighBGM = 181f
            highBGM = 250f
        } else {
            // AxisLeft
            vGraph.getAxisLeft().setGranularity(5F)
            vGraph.setExtraOffsets(7F, 10F, 0f, 0f)
            // The same thresholds converted to mmol/L, so readings in that unit are classified on
            // the same bands.
            lowBGM = AppUtils.toMmolPerLiter(54f)
            midLowBGM = AppUtils.toMmolPerLiter(69f)
            minOptimalBGM = AppUtils.toMmolPerLiter(70f)
            maxOptimalBGM = AppUtils.toMmolPerLiter(180f)
            midHighBGM = AppUtils.toMmolPerLiter(181f)
            highBGM = AppUtils.toMmolPerLiter(250f)
            var diassdd: Float = AppUtils.toMmolPerLiter(lowBgmGoal)
            val diassdd2: Float = AppUtils.toMmolPerLiter(highBgmGoal)
            val liimitdsit: YAxis = vGraph.getAxisLeft()
            // In this unit the band is filled with a line every 0.1, between the converted low and
            // high goals.
            while (diassdd < diassdd2) {
                val temp = LimitLine(diassdd, "")
                temp.setLineColor(Color.parseColor("#234fce4b"))
                temp.setLineWidth(1f)
                liimitdsit.addLimitLine(temp)
                diassdd += 0.1f
            }
            vGraph.getAxisLeft().setDrawLimitLinesBehindData(true)
        }

        // Data Points
        var bolusBGM = ArrayList<Entry>()
        for (i in BGbolus.indices) {
            val value = BGbolus[i].y
            // A zero y means no reading for that point, so it gets a plain entry with no icon,
            // which draws nothing visible.
            val point = if (value != 0F) {
                val textView = TextView(activity)
                val tmpContext = context
                textView.setTypeface(ResourcesCompat.getFont(tmpContext!!, R.font.raleway_light))
                textView.layoutParams = ViewGroup.LayoutParams(AppUtils.dpToPx(20f, requireActivity()), AppUtils.dpToPx(20f, requireActivity()))
                textView.textSize = 10f
                // The label shows the reading cut to a whole number, so 142.7 shows 142.
                textView.text = value.toInt().toString()
                textView.gravity = Gravity.CENTER
                textView.setTextColor(Color.WHITE)
                // Chooses the dot background by band: 50 is purple, 65 grey, 120 green, 200 yellow
                // and 300 red.
                textView.setBackgroundResource(when {
                    value <= lowBGM -> R.drawable.background_general_bgm_purple
                    value > lowBGM && value < minOptimalBGM -> R.drawable.background_general_bgm_gray
                    value >= minOptimalBGM && value <= maxOptimalBGM -> R.drawable.background_general_bgm_green
                    value > maxOptimalBGM && value <= highBGM -> R.drawable.background_general_bgm_yellow
                    else -> R.drawable.background_general_bgm_red
                })
                // The label is measured, laid out at its natural size and drawn into the drawing
                // cache offscreen, because the chart can only draw an image as an entry icon.
                textView.isDrawingCacheEnabled = true
                textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                textView.layout(0, 0, textView.measuredWidth, textView.measuredHeight)
                textView.buildDrawingCache(true)
                val b = Bitmap.createBitmap(textView.drawingCache)
                val d = BitmapDrawable(resources, b)
                textView.isDrawingCacheEnabled = false
                // The rendered label becomes the entry icon, which the chart draws at the
                // reading's position because icons are turned on for this data set.
                Entry(BGbolus[i].x, value, d)
            } else {
                Entry(BGbolus[i].x, value)
            }
            bolusBGM.add(point)
        }
        // Create Line data series
        val DADataset2 = ArrayList<Entry>()
        // Transparent zero points, one per hour, make the X axis span the full day even when
        // readings are sparse.
        for (i in ChartLabels.mHourArray.indices) {
            DADataset2.add(Entry(i.toFloat(), 0f))
        }
        val lineDataSetBG = LineDataSet(bolusBGM, "")

        lineDataSetBG.setDrawCircles(false)
        lineDataSetBG.setDrawCircles(false)
        lineDataSetBG.setDrawValues(false)
        // Icons must stay on for this data set, or the rendered reading labels would not be drawn.
        lineDataSetBG.setDrawIcons(true)
        lineDataSetBG.setColor(Color.TRANSPARENT)

        val lineDataSetDA4 = LineDataSet(DADataset2, "")
        lineDataSetDA4.setDrawCircles(false)
        lineDataSetDA4.setDrawCircles(false)
        lineDataSetDA4.setDrawValues(false)
        lineDataSetDA4.setDrawIcons(false)
        lineDataSetDA4.setColor(Color.TRANSPARENT)

        // Maximum Values
        vGraph.getAxisLeft().setAxisMinimum(0F)
        // The Y axis runs from 0 to the presenter's maxValue.
        vGraph.getAxisLeft().setAxisMaximum(maxValue)
        vGraph.getAxisLeft().setLabelCount(maxValue.toInt())

        // Add to chart
        val dataSets = ArrayList<ILineDataSet>()
        // The readings data set comes first and the hour filler second.
        dataSets.add(lineDataSetBG)
        dataSets.add(lineDataSetDA4)
        vGraph.data = LineData(dataSets)
        vGraph.notifyDataSetChanged()
        vGraph.invalidate()

    }

    @SuppressLint("SetTextI18n")
    private fun updateCgmChart(unit: String, maxValue: Float, CGMbolus: List<ChartPoint>) {
        // Chart 2 CGM Chart

        // Update unit
        tvGlucoseChartUnit.text = "($unit)"

        // Reset chart
        vGraph2.clear()

        val limit = vGraph2.getAxisLeft()
        // Removing existing limit lines first keeps the target band from stacking up on repeated
        // calls.
        limit.removeAllLimitLines()

        val appState = AppState.getInstance().secondaryConfig.glucoseRange!!
        var lowBgmGoal = appState.low
        var highBgmGoal = appState.high

        // Set Limits and color
        var lowBGM = 0F
        var midLowBGM = 0F
        var minOptimalBGM = 0F
        var maxOptimalBGM = 0F
        var midHighBGM = 0F
        var highBGM = 0F
        // Same unit choice as the glucose chart, compared with TextUtils.equals.
        if (TextUtils.equals(unit, mContext.getString(R.string.mg_dl))) {
            // AxisLeft
            vGraph2.getAxisLeft().setGranularity(50F)
            vGraph2.setExtraOffsets(0f, 10f, 0f, 0f)

            var diassdd: Float = lowBgmGoal
            val limedsit: YAxis = vGraph2.getAxisLeft()
            while (diassdd < highBgmGoal) {
                val temp = LimitLine(diassdd, "")
                temp.setLineColor(Color.parseColor("#234fce4b"))
                temp.setLineWidth(1f)
                limedsit.addLimitLine(temp)
                diassdd++
            }
            vGraph2.getAxisLeft().setDrawLimitLinesBehindData(true)
            lowBGM = 54f
            midLowBGM = 69f
            minOptimalBGM = 70f
            maxOptimalBGM = 180f
            midHighBGM = 181f
            highBGM = 250f
        } else {
            // AxisLeft
            vGraph2.getAxisLeft().setGranularity(5F)
            vGraph2.setExtraOffsets(7F, 10F, 0f, 0f)

            lowBGM = AppUtils.toMmolPerLiter(54f)
            midLowBGM = AppUtils.toMmolPerLiter(69f)
            minOptimalBGM = AppUtils.toMmolPerLiter(70f)
            maxOptimalBGM = AppUtils.toMmolPerLiter(180f)
            midHighBGM = AppUtils.toMmolPerLiter(181f)
            highBGM = AppUtils.toMmolPerLiter(250f)

            var diassdd: Float = AppUtils.toMmolPerLiter(lowBgmGoal)
            val diassdd2: Float = AppUtils.toMmolPerLiter(highBgmGoal)
            val limedsit: YAxis = vGraph2.getAxisLeft()
            while (diassdd < diassdd2) {
                val temp = LimitLine(diassdd, "")
                temp.setLineColor(Color.parseColor("#234fce4b"))
                temp.setLineWidth(1f)
                limedsit.addLimitLine(temp)
                diassdd += 0.1f
            }
            vGraph2.getAxisLeft().setDrawLimitLinesBehindData(true)
        }

        // set color
        var cGlucose = ArrayList<List<Entry>>()
        var tempValues: ArrayList<Entry> = arrayListOf()
        var cColors: ArrayList<Int> = arrayListOf()
        var superColor: ArrayList<ArrayList<Int>> = arrayListOf()

        // Data Points, split into separate lines where there is a gap of more than two hours
        for (b in CGMbolus.indices) {
            if (b > 0) {
                val td = CGMbolus[b].x - CGMbolus[b - 1].x
                // X values are hours, so readings at 3.0 and then 5.5 differ by 2.5 and start a
                // new line; this keeps the chart from joining across a long gap.
                if (td > 2) {
                    Log.d("okkk", td.toString())
                    cGlucose.add(tempValues)
                    tempValues = arrayListOf()

                    superColor.add(cColors)
                    cColors = arrayListOf()
                }
            }
            val value = CGMbolus[b].y
            tempValues.add(Entry(CGMbolus[b].x, value))

            // Uses the same bands as the glucose dots, so a given value gets the same color on
            // both charts.
            val color = when {
                value <= lowBGM -> R.color.g_purple
                value > lowBGM && value < minOptimalBGM -> R.color.g_grey
                value >= minOptimalBGM && value <= maxOptimalBGM -> R.color.g_green
                value > maxOptimalBGM && value <= highBGM -> R.color.g_yellow
                else -> R.color.g_red
            }

            // Colors are collected in the same order as the points, so each segment's list lines
            // up with its entries.
            cColors.add(ContextCompat.getColor(mContext, color))
        }

        // Adds the last open segment; an empty input still adds one empty segment with an empty
        // color list.
        cGlucose.add(tempValues)
        superColor.add(cColors)

        // Background points
        val mBGvalues = ArrayList<Entry>()
        for (i in ChartLabels.mHourArray.indices) {
            mBGvalues.add(Entry(i.toFloat(), 0f))
        }
        val lineDataSet = LineDataSet(mBGvalues, "")
        lineDataSet.setDrawCircles(false)
        lineDataSet.setDrawValues(false)
        lineDataSet.setDrawIcons(false)
        lineDataSet.setColor(Color.TRANSPARENT)

        // Maximum Values
        vGraph2.getAxisLeft().setAxisMinimum(0F)
        vGraph2.getAxisLeft().setAxisMaximum(maxValue)
        vGraph2.getAxisLeft().setLabelCount(maxValue.toInt())

        // Add to chart
        val dataSets = ArrayList<ILineDataSet>()
        // first add the background dataset
        dataSets.add(lineDataSet)
        // One line per segment, so gaps stay undrawn; each is 2.5 wide with no circles or values.
        for (i in cGlucose) {
            val lineDataSetData = LineDataSet(i, "")
            lineDataSetData.setDrawCircles(false)
            lineDataSetData.setDrawValues(false)
            lineDataSetData.setDrawIcons(false)
            lineDataSetData.setLineWidth(2.5F)
            // set colors
            cColors = superColor[cGlucose.indexOf(i)]
            // Gives each point of the segment its own color, from the list built in step with that
            // segment's points.
            lineDataSetData.setColors(cColors)
            // add data for each period
            dataSets.add(lineDataSetData)
        }

        // Maximum Values
        vGraph2.getAxisLeft().setAxisMinimum(0F)
        vGraph2.getAxisLeft().setAxisMaximum(maxValue)
        vGraph2.getAxisLeft().setLabelCount(maxValue.toInt())
        vGraph2.data = LineData(dataSets)
        vGraph2.notifyDataSetChanged()
        vGraph2.invalidate()
    }

    /**
     * Fills three stacked charts: bolusCarbsChart holds the stacked slow/fast insulin bars plus
     * carb icons, bolusNumChart holds only the bolus total labels, and basalChart holds the
     * stepped basal line.
     */
    private fun updateBolusAndBasalCharts(bolusFast: FloatArray, bolusSlow: FloatArray, basalPoint: List<BasalEntry>, carbs: IntArray, maxBasal: Float, day: String) {

        bolusCarbsChart.clear()
        bolusNumChart.clear()
        basalChart.clear()

        // Bolus Basal Data
        Collections.sort(basalPoint, compareBy<BasalEntry> { it.time })
        // After sorting by time, an entry is skipped when its value or its date equals that of the
        // last kept entry; values 1.0, 1.0, 1.5 at different dates keep only 1.0 and 1.5.
        val finalBasal: MutableList<BasalEntry> =  mutableListOf()
        for (basal in basalPoint) {
            if (finalBasal.size > 0) {
                if (basal.value == finalBasal[finalBasal.size - 1].value) continue
                if (basal.date == finalBasal[finalBasal.size - 1].date) continue
            }
            finalBasal.add(basal)
        }



        basalChart.getAxisLeft().setAxisMinimum(0f)

        if (finalBasal.isNotEmpty())
        {
            // Small basal values get a fixed axis of 0 to 4; larger ones leave 5 units of
            // headroom, so a peak of 3.2 gives an axis maximum of 8.2.
            if (ChartUtils.maxValue(finalBasal) < 2) {
                basalChart.getAxisLeft().setGranularity(1f)
                basalChart.getAxisLeft().setAxisMaximum(4F)
                basalChart.getAxisLeft().setLabelCount(3)
            } else {
                basalChart.getAxisLeft().setGranularity(1f)
                basalChart.getAxisLeft().setAxisMaximum(ChartUtils.maxValue(finalBasal) + 5f)
                basalChart.getAxisLeft().setLabelCount(5)
            }
            // The left offset is 10 when the largest value is at least 10, and 14 otherwise.
            basalChart.setExtraOffsets(if (ChartUtils.maxValue(finalBasal) >= 10f) 10F else 14F, 10f, 0f, 0f)
        } else
        {
            // With no basal entries left, the axis falls back to maxBasal, with one label per
            // unit.
            basalChart.getAxisLeft().setAxisMaximum(maxBasal)
            basalChart.getAxisLeft().setLabelCount(maxBasal.toInt())

            // Granularity grows with the scale: 5 below 40, 10 from 40 to 100 and 50 above 100.
            if (maxBasal < 40)
            {
                basalChart.getAxisLeft().setGranularity(5f)
            } else if (maxBasal >= 40 && maxBasal <= 100)
            {
                basalChart.getAxisLeft().setGranularity(10f)
            } else
            {
                basalChart.getAxisLeft().setGranularity(50f)
            }
            basalChart.setExtraOffsets(7f, 10f, 0f, 0f)

        }


        // Both bar charts plot against the right axis, so only its bounds are set.
        bolusCarbsChart.getAxisRight().setAxisMinimum(0f)
        bolusNumChart.getAxisRight().setAxisMinimum(0f)

        // max bolus value
        bolusCarbsChart.getAxisRight().setAxisMaximum(maxBasal)
        bolusCarbsChart.getAxisRight().setLabelCount(maxBasal.toInt())
        bolusCarbsChart.getXAxis().setGridColor(ContextCompat.getColor(mContext, R.color.blue))

        // Yaxis multiplier

        val multiplier: Float
        val margin: Float


        // The bolus label chart uses a fixed right axis of 10 or 999, depending on whether
        // maxBasal exceeds 99.
        if (maxBasal <= 99) {
            bolusNumChart.getAxisRight().setAxisMaximum( 10f)
        } else {
            bolusNumChart.getAxisRight().setAxisMaximum( 999f)
        }
        // The multiplier scales maxBasal into the gap that lifts a carb icon above its bar; each
        // tier also sets the same extra offsets on both bar charts.
        if (maxBasal < 40) {
            bolusCarbsChart.getAxisRight().setGranularity( 5f)
            bolusCarbsChart.setExtraOffsets(30f, 0f, -4F, 0f)
            bolusNumChart.setExtraOffsets(30f, 0f, -4F, 0f)
            multiplier = 0.08F
        } else if (maxBasal >= 40 && maxBasal <= 100) {
            bolusCarbsChart.getAxisRight().setGranularity( 10f)
            bolusCarbsChart.setExtraOffsets(30f, 0f, -4F, 0f)
            bolusNumChart.setExtraOffsets(30f, 0f, -4F, 0f)
            multiplier = 0.055F
        } else {
            bolusCarbsChart.getAxisRight().setGranularity( 50f)
            bolusCarbsChart.setExtraOffsets(30f, 0f, -4F, 0f)
            bolusNumChart.setExtraOffsets(30f, 0f, -4F, 0f)
            multiplier = 0.065F
        }
        // For example, maxBasal 30 gives 30 × 0.08 = 2.4, maxBasal 60 gives 3.3 and maxBasal 200
        // gives 13.
        margin = maxBasal * multiplier


        var foodBarEntries = ArrayList<BarEntry>()
        var carbNumBarEntries = ArrayList<BarEntry>()
        var bolusDateBarEntries = ArrayList<BarEntry>()
        // Data Points
        for (day in ChartLabels.mHourArray.indices) {
            val bolusFastPoint = bolusFast[day]
            val bolusSlowPoint = bolusSlow[day]
            val carbsPoint = carbs[day]
            // The total of fast and slow insulin decides both the carb icon height and whether a
            // bolus label is drawn.
            val bolusTotal = bolusFastPoint + bolusSlowPoint
            // Add to carbs dataset
            if (carbsPoint != 0) {
                // text view for znumbers
                val textView = TextView(activity)
                textView.setTypeface(ResourcesCompat.getFont(mContext, R.font.raleway_light))
                val width = AppUtils.dpToPx(20f, mContext)
                val height = AppUtils.dpToPx(20f, mContext)
                textView.layoutParams = LinearLayout.LayoutParams(width, height)
                textView.setBackgroundResource(R.drawable.background_general_crab)
                textView.text = carbsPoint.toString()
                textView.textSize = 11F
                textView.gravity = Gravity.CENTER
                textView.setTextColor(Color.WHITE)
                textView.isDrawingCacheEnabled = true
                textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                textView.layout(0, 0, textView.measuredWidth, textView.measuredHeight)
                textView.buildDrawingCache(true)
                val bm = Bitmap.createBitmap(textView.drawingCache)
                val drawable = BitmapDrawable(resources, bm)
                textView.isDrawingCacheEnabled = false
                // Stacked bar with slow insulin at the bottom and fast on top, colored in that
                // order by processedDataSet2.
                carbNumBarEntries.add(BarEntry(day.toFloat(), floatArrayOf(bolusSlowPoint, bolusFastPoint)))
                // The carb count is drawn as an icon at the bar total plus margin, so it sits just
                // above the insulin stack; e.g. total 4 with margin 2.4 puts it at 6.4.
                foodBarEntries.add(BarEntry(day.toFloat(), bolusTotal + margin, drawable))
            } else {
                carbNumBarEntries.add(BarEntry(day.toFloat(), floatArrayOf(bolusSlowPoint, bolusFastPoint)))
                // Hours without carbs still get a zero entry, so every hour keeps its position in
                // the data set.
                foodBarEntries.add(BarEntry(day.toFloat(), 0F))
            }
            // Add to bolus dataset
            if (bolusTotal < 3) {
                bolusDateBarEntries.add(BarEntry(day.toFloat(), 0F))
            } else {
                val bolusInt = bolusTotal.toInt()
                val bolusStr: String
                // A whole total such as 4.0 prints as "4", and 4.5 prints as "4.5".
                bolusStr = if (bolusTotal - bolusInt > 0) {
                    bolusTotal.toString()
                } else {
                    bolusInt.toString()
                }
                val textView = TextView(activity)

                val width2 = AppUtils.dpToPx(20f, mContext)
                val height2 = AppUtils.dpToPx(20f, mContext)
                textView.layoutParams = LinearLayout.LayoutParams(width2, height2)
                textView.gravity = Gravity.CENTER
                textView.setTextColor(Color.WHITE)
                // The view is first measured and laid out with placeholder text at the default
                // size, so its bitmap size comes from the placeholder and not from the real text
                // set afterwards.
                textView.text = padWithPlaceholder(bolusStr)
                textView.isDrawingCacheEnabled = true
                textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                textView.layout(0, 0, textView.measuredWidth, textView.measuredHeight)
                textView.buildDrawingCache(true)
                textView.textSize = 9F
                textView.text = bolusStr
                if (bolusStr.length >= 3) {
                    // Long values are rotated to fit the bar
                    val text = Bitmap.createBitmap(textView.drawingCache)
                    val matrix = Matrix()
                    val height3 = text.width
                    val width3 = text.height
                    // The full bitmap is passed as the source and the matrix turns it 90 degrees,
                    // so the resulting image has width and height swapped; "12.5", at four
                    // characters, takes this path.
                    matrix.setRotate(90f)
                    val trot180 = Bitmap.createBitmap(text, 0, 0, height3, width3, matrix, true)
                    val drawable = BitmapDrawable(resources, trot180)
                    textView.isDrawingCacheEnabled = false

                    // The label sits on a zero-height transparent bar, so only the icon shows at
                    // that hour.
                    bolusDateBarEntries.add(BarEntry(day.toFloat(), 0F, drawable))
                } else {
                    val bmText = Bitmap.createBitmap(textView.drawingCache)
                    val drawable = BitmapDrawable(resources, bmText)
                    textView.isDrawingCacheEnabled = false
                    bolusDateBarEntries.add(BarEntry(day.toFloat(), 0F, drawable))
                }
            }
        }

        // Create bar data series
        val processedDataSet2 = BarDataSet(carbNumBarEntries, "")
        processedDataSet2.setDrawIcons(false)
        processedDataSet2.setDrawValues(false)
        processedDataSet2.setColors(Color.parseColor("#17BCE6"), Color.parseColor("#82E6FF"))
        val lineDataSet = BarDataSet(bolusDateBarEntries, "")
        lineDataSet.setDrawIcons(true)
        lineDataSet.setDrawValues(false)
        lineDataSet.setColor(Color.TRANSPARENT)
        val dataSet13 = BarDataSet(foodBarEntries, "")
        dataSet13.setDrawIcons(true)
        dataSet13.setDrawValues(false)
        dataSet13.setColor(Color.TRANSPARENT)
        // All three sets are tied to the right axis, whose bounds were set above.
        lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)
        processedDataSet2.setAxisDependency(YAxis.AxisDependency.RIGHT)
        dataSet13.setAxisDependency(YAxis.AxisDependency.RIGHT)
        val dataSets2 = ArrayList<IBarDataSet>()
        // The insulin stacks and carb icons share bolusCarbsChart so the icons line up over their
        // bars on the same scale.
        dataSets2.add(processedDataSet2)
        dataSets2.add(dataSet13)
        val dataSets3 = ArrayList<IBarDataSet>()
        dataSets3.add(lineDataSet)
        val auxiliaryBarData = BarData(dataSets2)
        // Bars take 0.8 of each hour slot, leaving a gap between hours.
        auxiliaryBarData.setBarWidth(0.8f)//width
        val bolusBarData = BarData(dataSets3)
        bolusBarData.setBarWidth(0.8f)//width

        // Receives the deduplicated basal list and the displayed day text, which decides whether
        // the last step runs to the end of the day.
        val basalCurve = buildBasalData(finalBasal, day)

        // Update Chart
        bolusCarbsChart.data = auxiliaryBarData
        bolusCarbsChart.notifyDataSetChanged()
        bolusCarbsChart.invalidate()
        bolusNumChart.data = bolusBarData
        bolusNumChart.notifyDataSetChanged()
        bolusNumChart.invalidate()

        // Basal Step Line
        basalChart.data = basalCurve
        basalChart.notifyDataSetChanged()
        basalChart.invalidate()
    }

    /**
     * Load average glucose of the given day and display it with showAverageValues
     * @param: date: The date to get value
     */
    private fun loadAverageGlucose(date: Date) {
        // Create start and end date
        val c = Calendar.getInstance()
        // The request window covers the whole local day, from 00:00:00.000 to 23:59:59 plus 59 ms.
        c.time = date
        c[Calendar.HOUR_OF_DAY] = 23
        c[Calendar.MINUTE] = 59
        c[Calendar.SECOND] = 59
        c[Calendar.MILLISECOND] = 59
        val endDate = c.time
        // The offset is read at the end of the day, so on a day with a clock change it reflects
        // the offset in force at the evening's end.
        val dateFormat = SimpleDateFormat("Z", Locale.UK)
        val GMTDecleration = dateFormat.format(c.time)
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        val startDate = c.time
        // Time zone offset as sign followed by hours
        val hoursDec = GMTDecleration.substring(0, 1)
        val minutesDec = GMTDecleration.substring(1, 3)
        // The sign is kept and the hour digits are parsed as an integer, so "+0200" becomes "+2"
        // and "-0530" becomes "-5"; the minute digits are not sent.
        val GMTDecAdjust = hoursDec + Integer.parseInt(minutesDec)
        // Throws if there is no API instance or no profile; the user id goes as a string and both
        // bounds go in isoDateFormat.
        FenbedexAPI.getInstance()!!.getAVG(AppState.getInstance().getToken(mContext),
                "" + AppState.getInstance().primaryConfig.profile!!.userId,
                isoDateFormat.format(startDate), isoDateFormat.format(endDate), GMTDecAdjust,
                object : FenbedexAPI.Callback {
                    override fun onSuccess(currentUnit: String?, value: String?, `object`: JSONObject?, responseCode: Int) {
                        // Chooses mg/dL unless the profile's glucose unit is mmol/L.
                        val unit = if (AppState.getInstance().primaryConfig == null) mContext.getString(R.string.mg_dl)
                        else if (AppState.getInstance().primaryConfig.profile.bloodGlucoseUnit == AppState.GlucoseUnit.millimolPerLiter)
                            mContext.getString(R.string.mmol_l) else mContext.getString(R.string.mg_dl)
                        // Get value
                        val data = value ?: currentUnit ?: "-"
                        try {
                            // The average text is set before the JSON fields are read, so a
                            // missing range key still updates the value; the JSONException is then
                            // logged and the chart is left as it was.
                            tvGlucoseValue.text = data
                            // Add average glucose
                            if (`object` != null) showAverageValues(unit, data, `object`.getInt("_54").toFloat(),
                                    `object`.getInt("_54_69").toFloat(),
                                    `object`.getInt("_70_180").toFloat(),
                                    `object`.getInt("_181_250").toFloat(),
                                    `object`.getInt("_250").toFloat())
                            else showAverageValues(unit, data, 0f, 0f, 0f, 0f, 0f)
                        } catch (e: JSONException) {
                            Log.e("AVG error", e.toString())
                        }
                    }
                })
    }

    /**
     * Update and display the average glucose chart
     *
     * @param unit:    The unit of values
     * @param value:   The value of average glucose in String
     * @param _54:     Percentage of glucose less then 54
     * @param _54_69:  Percentage of glucose between 54 and 69
     * @param _70_180: Percentage of glucose between 70 and 180
     * @param _181_250: Percentage of glucose between 181 and 250
     * @param _250: Percentage of glucose greater then 250
     */
    private fun showAverageValues(unit: String, value: String,
                                  _54: Float, _54_69: Float, _70_180: Float, _181_250: Float, _250: Float) {
        // Reset chart
        averageBloodGlucoseChart.clear()
        // Update text views
        tvAverageBloodGlucoseValue.text = "$value $unit"
        // Each percentage is rounded to the nearest whole number, so 33.5 shows "34%".
        tvLessThan54.text = java.lang.Math.round(_54).toString() + "%"
        tv54To69.text = java.lang.Math.round(_54_69).toString() + "%"
        tv70To180.text = java.lang.Math.round(_70_180).toString() + "%"
        tv181To250.text = java.lang.Math.round(_181_250).toString() + "%"
        tvGreaterThan250.text = java.lang.Math.round(_250).toString() + "%"
        // Update chart
        val mChartValues = ArrayList<BarEntry>()
        // The five bands sit at X positions 0, 25, 50, 75 and 100, giving even spacing for bars 15
        // wide.
        mChartValues.add(BarEntry(0F, _54))
        mChartValues.add(BarEntry(25F, _54_69))
        mChartValues.add(BarEntry(50F, _70_180))
        mChartValues.add(BarEntry(75F, _181_250))
        mChartValues.add(BarEntry(100F, _250))
        // When a data set already exists, only its entries are replaced, so its colors stay;
        // otherwise a new set is built with one color per band.
        if (averageBloodGlucoseChart.data != null && averageBloodGlucoseChart.data.dataSetCount > 0) {
            // Chart has data (Added before) -> Just update the dataset
            (averageBloodGlucoseChart.data.getDataSetByIndex(0) as BarDataSet).setValues(mChartValues)
            averageBloodGlucoseChart.data.notifyDataChanged()
            averageBloodGlucoseChart.notifyDataSetChanged()
        } else {
            // New data instance
            val lineDataSet = BarDataSet(mChartValues, "")
            // Get color
            val colors = IntArray(5)
            colors[0] = ContextCompat.getColor(mContext, R.color.g_purple) // <54
            colors[1] = ContextCompat.getColor(mContext, R.color.g_grey) // 54-69
            colors[2] = ContextCompat.getColor(mContext, R.color.g_green) // 70-180
            colors[3] = ContextCompat.getColor(mContext, R.color.g_yellow) // 181-250
            colors[4] = ContextCompat.getColor(mContext, R.color.g_red) // >250
            // Colors are applied in entry order, so the five colors must stay in the same order as
            // the bars above.
            lineDataSet.setColors(*colors)
            lineDataSet.setDrawIcons(false)
            lineDataSet.setDrawValues(false)
            // Add to chart
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(lineDataSet)
            val barData = BarData(dataSets)
            // A width of 15 against spacing of 25 leaves a gap of 10 between bars.
            barData.setBarWidth(15f)
            averageBloodGlucoseChart.data = barData
        }
        // Range titles for the unit
        if (TextUtils.equals(unit, mContext.getString(R.string.mg_dl))) {
            tvLessThan54Title.text = mContext.getString(R.string.avg_glucose_less_than_54)
            tv54To69Title.text = mContext.getString(R.string.avg_glucose_54_to_69)
            tv70To180Title.text = mContext.getString(R.string.avg_glucose_70_to_180)
            tv181To250Title.text = mContext.getString(R.string.avg_glucose_181_to_250)
            tvGreaterThan250Title.text = mContext.getString(R.string.avg_glucose_greater_than_250)
        } else {
            tvLessThan54Title.text = mContext.getString(R.string.avg_glucose_mmoll_less_than_29)
            tv54To69Title.text = mContext.getString(R.string.avg_glucose_mmoll_30_to_39)
            tv70To180Title.text = mContext.getString(R.string.avg_glucose_mmoll_39_to_100)
            tv181To250Title.text = mContext.getString(R.string.avg_glucose_mmoll_100_to_139)
            tvGreaterThan250Title.text = mContext.getString(R.string.avg_glucose_mmoll_greater_than_139)
        }
        // Update chart and invalidate
        averageBloodGlucoseChart.notifyDataSetChanged()
        averageBloodGlucoseChart.invalidate()
    }

    /**
     * Create line data set for basal step line chart
     *
     * @param basalPoint: Point list
     * @param date:       Target date in displayDateFormat
     * @return line data for step line chart
     */
    private fun buildBasalData(basalPoint: List<BasalEntry>, date: String): LineData {
        val lineData = LineData()
        val c = Calendar.getInstance()
        // Today's date in the display pattern, compared against date to decide whether the line
        // should run to the end of the day.
        val thisDay: String = displayDateFormat.format(c.time)
        val dataSet = ArrayList<Entry>()
        // Create and add start point
        if (basalPoint.isNotEmpty() && basalPoint[0].time > 0) {
            // Adds a zero point just before the first entry, so the step line rises from 0; for a
            // first time of 2.0 this point is at 1.99.
            dataSet.add(Entry(basalPoint[0].time - if (basalPoint[0].time > 0.01f) 0.01f else 0f, 0f))
        }
        // Create a step-line
        for (i in basalPoint.indices) {
            val point = basalPoint[i]
            val x1 = point.time
            val y = point.value
            dataSet.add(Entry(x1, y))
            // Create step if not last point
            if (i + 1 < basalPoint.size) {
                // A second point 0.01 later holds the level, so the stepped line stays flat until
                // the next entry.
                dataSet.add(Entry(x1 + .01f, y))
            }
            // If this is the last point and the date is not today, create an end point (23.9)
            if (i + 1 == basalPoint.size && !ChartUtils.equalsIgnoreCase(date, thisDay)) {
                // On past days the last level is extended to 23.9; entries (2.0, 0.8) and (6.5,
                // 1.2) give points at 1.99, 2.0, 2.01, 6.5 and 23.9.
                dataSet.add(Entry(23.9f, y))
            }
        }
        // Zero line across every hour of the X axis
        val tmp = ArrayList<Entry>()
        // Transparent zero points across every hour keep the basal X axis aligned with the bar
        // charts above.
        for (i in ChartLabels.mHourArray.indices) {
            tmp.add(Entry(i.toFloat(), 0f))
        }
        val dataSet3 = LineDataSet(tmp, "")
        dataSet3.setDrawCircles(false)
        dataSet3.setDrawValues(false)
        dataSet3.setDrawIcons(false)
        dataSet3.setColor(Color.TRANSPARENT)
        val dataSet2 = LineDataSet(dataSet, "Line DataSet")
        // Stepped mode holds each value flat until the next point, instead of drawing a slope
        // between them.
        dataSet2.setMode(LineDataSet.Mode.STEPPED)
        dataSet2.setColor(ContextCompat.getColor(mContext, R.color.blue))
        dataSet2.setLineWidth(2f)
        dataSet2.setDrawValues(false)
        dataSet2.setDrawIcons(false)
        dataSet2.setDrawCircles(false)
        dataSet2.setAxisDependency(YAxis.AxisDependency.LEFT)
        // The transparent hour filler is added before the visible basal line.
        lineData.addDataSet(dataSet3)
        lineData.addDataSet(dataSet2)
        return lineData
    }

     /**
      * Placeholder text used to size a label view before its real text is set
      * @param text text to pad with placeholders
      * @return a string of "a" characters
      */
     private fun padWithPlaceholder(text: String): String {
         val placeHolder = StringBuilder()
         // One character gives "aa" and five give "aaaa"; any other length gives one "a" per
         // character, so "4.5" gives "aaa".
         if (text.length == 1) {
             placeHolder.append("aa")
         } else if(text.length == 5){
        	 placeHolder.append("aaaa")
         }else{
             for (i in text.indices) {
            	placeHolder.append("a")
             }
         }
         return placeHolder.toString()
     }

     /**
     * Update and Show Activity views
     *
     * @param numberOfSteps:   The value of steps
     * @param percentageOfGoalAchieved:     The percentage of completion of the target
     * @param activityTime: Value of time
     */
     private fun updateActivityViews(numberOfSteps: String, percentageOfGoalAchieved: String, activityTime: String) {
        tvNumberOfStepsValue.text = numberOfSteps
        // Appends a percent sign to the presenter's percentage string.
        tvGoalAchievedAtValue.text = "$percentageOfGoalAchieved%"
        tvActivityTimeValue.text = "$activityTime ${mContext.getString(R.string.min)}"

    }

    /**
     * Update BMI view
     *
     * @param visibility:   Whether to display this card visibility
     * @param weight:   The user average weight value
     * @param bmi:      BMI value
     */
    private fun updateBmiView(visibility: Boolean, weight: String, bmi: Float) {
        // Hides the category indicator from the previous call first, so at most one is visible at
        // a time.
        currentView?.visibility = View.GONE
        if (!visibility) {
            // When the card is hidden, the weight card, its shadow and the ring are all gone,
            // whatever the BMI value.
            view!!.findViewById<View>(R.id.shadow5)!!.visibility = View.GONE
            view!!.findViewById<View>(R.id.vWeight)!!.visibility = View.GONE
            ivBmiRing.visibility = View.GONE
        } else {
            //Update and show view
            val shown = if (AppState.getInstance().primaryConfig.dashboardSettings.hasWeight) View.VISIBLE else View.GONE
            view!!.findViewById<View>(R.id.shadow5)!!.visibility = shown
            view!!.findViewById<View>(R.id.vWeight)!!.visibility = shown
            // value
            tvWeightValue.text = weight
            // Status
            tvBmiStatus.visibility = View.VISIBLE
            ivBmiRing.visibility = View.VISIBLE
            var drawable = 0
            // Categories: below 18.5 is low, from 18.5 to below 25 healthy, from 25 to below 30
            // high and 30 or more obese; a NaN BMI matches none, so no indicator is shown and the
            // ring image stays as it was.
            when {
                bmi < 18.5f -> {
                    // Low
                    tvBmiStatus.setText(R.string.low)
                    tvBmiStatus.setTextColor(ContextCompat.getColor(context!!, R.color.w_purple))
                    vLow.visibility = View.VISIBLE
                    currentView = vLow
                    drawable = R.drawable.ring_purple
                }
                bmi >= 18.5f && bmi < 25f -> {
                    // Healthy
                    tvBmiStatus.setText(R.string.healthy)
                    tvBmiStatus.setTextColor(ContextCompat.getColor(context!!, R.color.w_green))
                    vHealthy.visibility = View.VISIBLE
                    currentView = vHealthy
                    drawable = R.drawable.ring_green
                }
                bmi >= 25f && bmi < 30f -> {
                    // High
                    tvBmiStatus.setText(R.string.high)
                    tvBmiStatus.setTextColor(ContextCompat.getColor(context!!, R.color.w_yellow))
                    vHigh.visibility = View.VISIBLE
                    currentView = vHigh
                    drawable = R.drawable.ring_yellow
                }
                bmi >= 30f -> {
                    //Obese
                    tvBmiStatus.setText(R.string.obese)
                    tvBmiStatus.setTextColor(ContextCompat.getColor(context!!, R.color.w_red))
                    vObese.visibility = View.VISIBLE
                    currentView = vObese
                    drawable = R.drawable.ring_red
                }
            }
            // drawable stays 0 only when no branch matched, and then the ring keeps its previous
            // image.
            if (drawable != 0) ivBmiRing.setImageResource(drawable)
            // Maps the BMI onto the scale as a fraction: 9 or less gives 0.02, 41 or more gives
            // 0.98, and BMI 22 gives (22 − 9) × 3.2 × 0.01 = 0.416.
            val progress: Float = when {
                bmi <= 9 -> {
                    0.02f
                }
                bmi >= 41 -> {
                    0.98f
                }
                else -> {
                    val range = (bmi - 9) * 3.2f
                    0.01f * range
                }
            }
            // The guideline's layout params are set again after the change so the new position is
            // applied.
            val params = guideline6.layoutParams as ConstraintLayout.LayoutParams
            params.guidePercent = progress
            guideline6.layoutParams = params
        }
    }

    /**
     * The only place the presenter field is set; all later presenter!! calls depend on this.
     */
    override fun onResult(presenter: ZoomDataSource) {
        // Rejects a null presenter before storing it.
        Preconditions.checkNotNull(presenter)
        this.presenter = presenter
    }

    override fun onResume() {
        super.onResume()
        // Removing any pending refresh before posting keeps at most one refresh queued across
        // resumes.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 300)
        setCardDisplay()
        // Needs onResult to have run before the fragment resumes, or this throws.
        presenter!!.start()

        // Uploads device records stored as a JSON array string in AppState, and clears them only
        // after a successful upload, so an empty string means nothing is pending.
        if (AppState.getInstance().getTempDeviceValues(mContext).isNotEmpty()) {
            Log.d("MyAppTag", "onResume")
            val newrecords = ArrayList<DiabRecordToCreate>()
            var deviceName: String? = null
            val jsonArray: JSONArray
            var jsonObject: JSONObject
            try {
                // Any JSONException while parsing, including a missing "memo" or "date", returns
                // at once and leaves the stored records for the next resume.
                jsonArray = JSONArray(AppState.getInstance().getTempDeviceValues(mContext))
                Log.d("MyAppTag", AppState.getInstance().getTempDeviceValues(mContext))
                for (index in 0 until jsonArray.length()) {
                    jsonObject = jsonArray.getJSONObject(index)
                    Log.d("MyAppTag", jsonObject.toString())
                    val diabRecordToCreate = DiabRecordToCreate()
                    diabRecordToCreate.setMemoDevice(jsonObject.getString("memo"))
                    diabRecordToCreate.date = Date(jsonObject.getLong("date"))
                    // The device name is shared by all records, so the last object that has one
                    // sets it for the whole upload.
                    if (jsonObject.has("deviceName")) {
                        deviceName = jsonObject.getString("deviceName")
                    }
                    if (jsonObject.has("slowInsulin")) {
                        diabRecordToCreate.slowInsulin = jsonObject.getString("slowInsulin").toFloat()
                    }
                    if (jsonObject.has("fastInsulin")) {
                        diabRecordToCreate.fastInsulin = jsonObject.getString("fastInsulin").toFloat()
                    }
                    if (jsonObject.has("slowInsulinProductID")) {
                        diabRecordToCreate.slowInsulinProductId = jsonObject.getInt("slowInsulinProductID")
                    }
                    if (jsonObject.has("fastInsulinProductID")) {
                        diabRecordToCreate.fastInsulinProductId = jsonObject.getInt("fastInsulinProductID")
                    }
                    if (jsonObject.has("glycemia")) {
                        diabRecordToCreate.glycemia = jsonObject.getString("glycemia").toFloat()
                    }
                    if (jsonObject.has("glucoseProductID")) {
                        diabRecordToCreate.glucoseProductId = jsonObject.getInt("glucoseProductID")
                    }
                    if (jsonObject.has("weight")) {
                        diabRecordToCreate.weight = jsonObject.getString("weight").toFloat()
                    }
                    if (jsonObject.has("bmi")) {
                        diabRecordToCreate.bmi = jsonObject.getString("bmi").toFloat()
                    }
                    if (jsonObject.has("basalRate")) {
                        diabRecordToCreate.basalRate = jsonObject.getString("basalRate").toFloat()
                    }

                    newrecords.add(diabRecordToCreate)
                }
                try {
                    // One request sends all parsed records with the device name and both
                    // callbacks.
                    AddRecordsRequest(newrecords, deviceName, object : AddRecordsRequest.AddCallback {
                        // Clearing the stored string after success stops the same records from
                        // being sent on the next resume.
                        override fun onDone() {
                            // delete records
                            AppState.getInstance().setTempDeviceValues(mContext, "")
                        }
                    }, object : WebservicesManager.ErrorListener {
                        // Errors are ignored here and the stored records stay, so the upload is
                        // tried again on the next resume.
                        override fun onError(error: String?) {
                        }
                    })
                } catch (ignored: JSONException) {
                }
            } catch (e: JSONException) {
                // exception somehow, so dont create new records
                return
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Cancels any queued refresh before stopping the presenter, so no reload runs while the
        // fragment is paused.
        handler.removeCallbacks(refreshRunnable)
        presenter!!.stop()
        setCardDisplay()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding mirrors onPause and showing mirrors onResume: the refresh is cancelled or
        // rescheduled and the presenter is stopped or started.
        if (hidden) {
            handler.removeCallbacks(refreshRunnable)
            presenter!!.stop()
        } else {
            handler.removeCallbacks(refreshRunnable)
            handler.postDelayed(refreshRunnable, 300)
            presenter!!.start()
        }
    }

    // Show or hide each card according to the user's dashboard settings
    private fun setCardDisplay() {
        // Reads the settings each time, so changes made elsewhere take effect on the next resume
        // or pause; each card and its shadow share one flag.
        val user = AppState.getInstance().primaryConfig.dashboardSettings
        vGlucoseChart.visibility = if (user.hasGlycemiaChart) View.VISIBLE else View.GONE
        shadow1.visibility = if (user.hasGlycemiaChart) View.VISIBLE else View.GONE
        vBasalBolusGlucoseChart.visibility = if (user.hasInsulinCarbs) View.VISIBLE else View.GONE
        shadow2.visibility = if (user.hasInsulinCarbs) View.VISIBLE else View.GONE
        vAverageBloodGlucoseChart.visibility = if (user.hasAverageGlycemia) View.VISIBLE else View.GONE
        shadow3.visibility = if (user.hasAverageGlycemia) View.VISIBLE else View.GONE
        vNumberOfSteps.visibility = if (user.hasSteps) View.VISIBLE else View.GONE
        shadow4.visibility = if (user.hasSteps) View.VISIBLE else View.GONE
        vWeight.visibility = if (user.hasWeight) View.VISIBLE else View.GONE
        shadow5.visibility = if (user.hasWeight) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Returns a new fragment with no arguments; its state comes from the presenter and
         * AppState.
         */
        fun newInstance(): DashboardGeneralFragment {
            return DashboardGeneralFragment()
        }
    }
}
