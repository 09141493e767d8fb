/*
 * Shows and edits the user's blood-glucose objectives: a capillary target, lower and upper limits
 * for the average and for wake-up, pre-meal, post-meal and bedtime readings, and an activity
 * target. onCreate binds the views, hides the four per-moment rows when AppState holds no notes,
 * and attaches focus listeners. It then calls populateFields, which reads limits stored in mg/dL
 * from the secondary config and converts them for display when the profile uses the other unit.
 * Each field empties itself on focus and gets its old value back if left blank, and on blur each
 * lower/upper pair is clamped. Save reads every field, converts the glucose limits back to mg/dL
 * and sends an UpdateObjectivesRequest; on success the screen closes.
 */
package com.fenbedex.fenbedex.pages.main.account.objectives

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TableRow
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.api.request.UpdateObjectivesRequest
import com.fenbedex.fenbedex.api.request.UpdateProfileRequest2
import com.fenbedex.fenbedex.webservices.WebservicesManager
import com.fenbedex.fenbedex.app.AppUtils
import com.fenbedex.fenbedex.manager.AnalyticsManager
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.manager.DialogManager
import com.fenbedex.fenbedex.views.MyEditText
import com.fenbedex.fenbedex.views.base.BaseActivity
import java.util.Date

class AccountObjectivesActivity : BaseActivity() {

    /**
     * Lateinit: every field below is assigned in onCreate before populateFields or any listener
     * touches it, so moving populateFields above the findViewById block would throw an
     * uninitialized-property exception.
     */
    private lateinit var bloodGlucoseMeterEdit: MyEditText
    private lateinit var averageLowerLimitEdit: MyEditText
    private lateinit var averageUpperLimitEdit: MyEditText
    private lateinit var wakeUpLowerLimitEdit: MyEditText
    private lateinit var wakeUpUpperLimitEdit: MyEditText
    private lateinit var preMealLowerLimitEdit: MyEditText
    private lateinit var preMealUpperLimitEdit: MyEditText
    private lateinit var postMealLowerLimitEdit: MyEditText
    private lateinit var postMealUpperLimitEdit: MyEditText
    private lateinit var bedtimeLowerLimitEdit: MyEditText
    private lateinit var bedtimeUpperLimitEdit: MyEditText
    private lateinit var activityTargetEdit: MyEditText

    /**
     * Table rows for the four per-moment ranges; onCreate hides them together when AppState has no
     * notes, but their edit fields are still read and sent on save.
     */
    private lateinit var wakeUpRow: TableRow
    private lateinit var beforeMealRow: TableRow
    private lateinit var afterMealRow: TableRow
    private lateinit var bedTimeRow: TableRow

    /**
     * Last field to gain focus, set by handleFocusChanged; the save handler clears its focus so
     * its blur logic runs before values are read.
     */
    private var currentFocusEditText: MyEditText? = null
    /**
     * One slot for the whole screen holding the value a field had when it gained focus; it works
     * because only one field holds focus at a time, and each focus gain overwrites it.
     */
    private var focusedValue: Float? = null

    /**
     * Called only from the success callback of UpdateObjectivesRequest, so a failed save sends no
     * update event.
     */
    private fun trackObjectiveUpdate() {
        val eventName = "objectivesScreen:update:objective"
        AnalyticsManager.getInstance().sendEvent(eventName)
    }

    /**
     * Focus gain: remembers the field and its current value, then clears the text so the user
     * types a fresh number. Focus loss: if the text is still empty, puts the remembered value
     * back. Example: a field showing 70 is tapped and becomes empty; leaving it blank restores 70,
     * while typing 85 keeps 85. The clamp calls in the listeners run after this, so they compare
     * the restored value rather than an empty field.
     */
    private fun handleFocusChanged(hasFocus: Boolean, focusedField: MyEditText) {
        if(hasFocus) {
            currentFocusEditText = focusedField
            focusedValue = focusedField.floatValue
            focusedField.setText("")
        } else {
            // Restore the previous value if nothing was entered
            if(TextUtils.equals(focusedField.text.toString(), "")) {
                focusedField.setValue(focusedValue)
            }
        }
    }

    /**
     * Raises the upper field to the lower one when it fell below it. Example: lower 100, upper
     * typed as 90, so upper becomes 100. Equal values are left as they are.
     */
    private fun clampToMinimum(maxField: MyEditText, minField: MyEditText) {

        if(maxField.floatValue < minField.floatValue)
            maxField.setValue(minField.floatValue)
    }

    /**
     * Lowers the lower field to the upper one when it went above it. Example: lower typed as 180
     * while upper is 140, so lower becomes 140. Both clamps change only the field named in their
     * own condition, so the field being left is the one that gets corrected.
     */
    private fun clampToMaximum(maxField: MyEditText, minField: MyEditText) {

        if(minField.floatValue > maxField.floatValue)
            minField.setValue(maxField.floatValue)
    }

    /**
     * Focuses the field, which fires its focus listener and so clears it, then asks for the soft
     * keyboard; SHOW_IMPLICIT lets the system decline to show it.
     */
    private  fun showKeyboard(editText: MyEditText) {

        editText.requestFocus()
        val imm: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Reads stored objectives and fills the fields. The !! on the primary config and on each
     * glucose range throws if any of them is missing, so both configs must be loaded before this
     * screen opens.
     */
    private fun populateFields() {
        val account = AppState.getInstance().getPrimaryConfig()!!
        val profile = account.getProfile()

        val extendedProfile = AppState.getInstance().getSecondaryConfig()

        // Debug log of the whole secondary config at every screen load.
        Log.d("obj_data", AppState.getInstance().getSecondaryConfig().toString())

        // The capillary target and the activity duration are shown as stored and never pass
        // through unit conversion, unlike the ten range limits.
        var capillaryTarget: Float = extendedProfile.getGlucocapillaireTarget().toFloat()
        var avgLow: Float = extendedProfile.getAvgGlucose()!!.low
        var avgHigh: Float = extendedProfile.getAvgGlucose()!!.high
        var wakeupLow: Float = extendedProfile.getWakeupGlucose()!!.low
        var wakeupHigh: Float = extendedProfile.getWakeupGlucose()!!.high
        var preMealLow: Float = extendedProfile.getPrefoodGlucose()!!.low
        var preMealHigh: Float = extendedProfile.getPrefoodGlucose()!!.high
        var postMealLow: Float = extendedProfile.getPostfoodGlucose()!!.low
        var postMealHigh: Float = extendedProfile.getPostfoodGlucose()!!.high
        var bedtimeLow: Float = extendedProfile.getPresleepGlucose()!!.low
        var bedtimeHigh: Float = extendedProfile.getPresleepGlucose()!!.high
        var activityTarget : Float = extendedProfile.getActivityDurationTarget().toFloat()

        // Whole numbers in mg/dL, decimals allowed for the other unit.
        if(profile.getBloodGlucoseUnit() == AppState.GlucoseUnit.milligramsPerDeciliter) {
            // This will prevent having a decimal point.
            bloodGlucoseMeterEdit.canHaveDecimal = false
            averageLowerLimitEdit.canHaveDecimal = false
            averageUpperLimitEdit.canHaveDecimal = false
            wakeUpLowerLimitEdit.canHaveDecimal = false
            wakeUpUpperLimitEdit.canHaveDecimal = false
            preMealLowerLimitEdit.canHaveDecimal = false
            preMealUpperLimitEdit.canHaveDecimal = false
            postMealLowerLimitEdit.canHaveDecimal = false
            postMealUpperLimitEdit.canHaveDecimal = false
            bedtimeLowerLimitEdit.canHaveDecimal = false
            bedtimeUpperLimitEdit.canHaveDecimal = false
            activityTargetEdit.canHaveDecimal= false
        } else {
            bloodGlucoseMeterEdit.canHaveDecimal = false
            averageLowerLimitEdit.canHaveDecimal = true
            averageUpperLimitEdit.canHaveDecimal = true
            wakeUpLowerLimitEdit.canHaveDecimal = true
            wakeUpUpperLimitEdit.canHaveDecimal = true
            preMealLowerLimitEdit.canHaveDecimal = true
            preMealUpperLimitEdit.canHaveDecimal = true
            postMealLowerLimitEdit.canHaveDecimal = true
            postMealUpperLimitEdit.canHaveDecimal = true
            bedtimeLowerLimitEdit.canHaveDecimal = true
            bedtimeUpperLimitEdit.canHaveDecimal = true
            activityTargetEdit.canHaveDecimal= false

            // Convert values to mmol/l.
            avgLow = AppUtils.toMmolPerLiter(avgLow)
            avgHigh = AppUtils.toMmolPerLiter(avgHigh)
            wakeupLow = AppUtils.toMmolPerLiter(wakeupLow)
            wakeupHigh = AppUtils.toMmolPerLiter(wakeupHigh)
            preMealLow = AppUtils.toMmolPerLiter(preMealLow)
            preMealHigh = AppUtils.toMmolPerLiter(preMealHigh)
            postMealLow = AppUtils.toMmolPerLiter(postMealLow)
            postMealHigh = AppUtils.toMmolPerLiter(postMealHigh)
            bedtimeLow = AppUtils.toMmolPerLiter(bedtimeLow)
            bedtimeHigh = AppUtils.toMmolPerLiter(bedtimeHigh)
        }


        // Writing values here comes after every listener is attached in onCreate; setValue is not
        // a focus change, so handleFocusChanged and the clamps do not run on these initial values.
        bloodGlucoseMeterEdit.setValue(capillaryTarget)
        averageLowerLimitEdit.setValue(avgLow)
        averageUpperLimitEdit.setValue(avgHigh)
        wakeUpLowerLimitEdit.setValue(wakeupLow)
        wakeUpUpperLimitEdit.setValue(wakeupHigh)
        preMealLowerLimitEdit.setValue(preMealLow)
        preMealUpperLimitEdit.setValue(preMealHigh)
        postMealLowerLimitEdit.setValue(postMealLow)
        postMealUpperLimitEdit.setValue(postMealHigh)
        bedtimeLowerLimitEdit.setValue(bedtimeLow)
        bedtimeUpperLimitEdit.setValue(bedtimeHigh)
        activityTargetEdit.setValue(activityTarget)
    }

    /**
     * Collects the profile's current fields and builds an UpdateProfileRequest2 with the two
     * average limits turned into strings, e.g. 4.5f becomes "4.5". The limits arrive exactly as
     * read from the fields, without the mg/dL conversion the save handler applies to
     * UpdateObjectivesRequest. Errors show the generic error dialog, and the done callback does
     * nothing.
     */
    private fun saveObjectives(averageLower: Float, averageUpper: Float) {
        val profile = AppState.getInstance().getPrimaryConfig().getProfile()

        val birthdate : Date = profile.getBirthDate()
        val alertNotification : Boolean = profile.getRemindersEnabled()

        val glucoseUnit : AppState.GlucoseUnit = profile.getBloodGlucoseUnit()
        val carbUnit : AppState.CarbUnit = profile.getCarbsUnit()

        val age: Int = profile.getAge()
        val gender: AppState.Gender = profile.getGender()
        val averageLowLimit : String = "" + averageLower.toString()
        val averageHighLimit : String = "" + averageUpper.toString()
        val diabetesType : Int = profile.getDiabetesType()
        val diabeteTypeOtherDescription : String? = profile.getDiabeteTypeOtherDescription()
        // Height and units are read through a fresh AppState lookup instead of the profile
        // captured above; both refer to the primary config's profile.
        val height : Float = AppState.getInstance().getPrimaryConfig().getProfile().getHeight()
        val heightUnit : String = AppState.getInstance().getPrimaryConfig().getProfile().getHeightUnit()
        val weightUnit : String = AppState.getInstance().getPrimaryConfig().getProfile().getWeightUnit()

        val callback = object : UpdateProfileRequest2.DoneCallback {
            override fun onComplete() {
            }
        }

        val errorCallback = object : WebservicesManager.ErrorListener {
            override fun onError(message: String) {
                DialogManager.getInstance().showGenericError()
            }
        }

        UpdateProfileRequest2(null, null, null, null, birthdate,
                alertNotification, glucoseUnit, carbUnit, age, gender, averageLowLimit, averageHighLimit,
                diabetesType, diabeteTypeOtherDescription, height,
                heightUnit,
                weightUnit, callback,
                errorCallback
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The show event is sent before the layout is set, so it is recorded even if a later !!
        // view lookup throws.
        AnalyticsManager.getInstance().sendEvent("objectivesScreen:show")

        setContentView(R.layout.activity_account_objectives)

        // Retrieve Elements
        bloodGlucoseMeterEdit = findViewById(R.id.etBloodGlucoseMeter)!!
        averageLowerLimitEdit = findViewById(R.id.etAverageLowerLimit)!!
        averageUpperLimitEdit = findViewById(R.id.etAverageUpperLimit)!!
        wakeUpLowerLimitEdit = findViewById(R.id.etWakeUpLowerLimit)!!
        wakeUpUpperLimitEdit = findViewById(R.id.etWakeUpUpperLimit)!!
        preMealLowerLimitEdit = findViewById(R.id.etPreMealLowerLimit)!!
        preMealUpperLimitEdit = findViewById(R.id.etPreMealUpperLimit)!!
        postMealLowerLimitEdit = findViewById(R.id.et90MinAfterMealLowerLimit)!!
        postMealUpperLimitEdit = findViewById(R.id.et90MinAfterMealUpperLimit)!!
        bedtimeLowerLimitEdit = findViewById(R.id.etBedtimeLowerLimit)!!
        bedtimeUpperLimitEdit = findViewById(R.id.etBedtimeUpperLimit)!!
        activityTargetEdit = findViewById(R.id.etActivityTarget)!!
        wakeUpRow = findViewById(R.id.row_wake_up)!!
        beforeMealRow = findViewById(R.id.row_pre_meal)!!
        afterMealRow = findViewById(R.id.row_post_meal)!!
        bedTimeRow = findViewById(R.id.row_bedtime)!!

        // With no notes in AppState the four per-moment rows are hidden and only the capillary,
        // average and activity fields stay visible.
        if (AppState.getInstance().notes.size == 0) {
            wakeUpRow.visibility = View.GONE
            beforeMealRow.visibility = View.GONE
            afterMealRow.visibility = View.GONE
            bedTimeRow.visibility = View.GONE
        }

        // Set up Listeners
        findViewById<View>(R.id.btnBack)!!.setOnClickListener { onBackPressed() }
        // Each wrapper view forwards taps to its field through showKeyboard. The capillary and
        // activity fields have no wrapper and are only reached by tapping them directly.
        findViewById<View>(R.id.vAverageLowerLimit)!!.setOnClickListener { showKeyboard(averageLowerLimitEdit) }
        findViewById<View>(R.id.vAverageUpperLimit)!!.setOnClickListener { showKeyboard(averageUpperLimitEdit) }
        findViewById<View>(R.id.vWakeUpLowerLimit)!!.setOnClickListener { showKeyboard(wakeUpLowerLimitEdit) }
        findViewById<View>(R.id.vWakeUpUpperLimit)!!.setOnClickListener { showKeyboard(wakeUpUpperLimitEdit) }
        findViewById<View>(R.id.vPreMealLowerLimit)!!.setOnClickListener { showKeyboard(preMealLowerLimitEdit) }
        findViewById<View>(R.id.vPreMealUpperLimit)!!.setOnClickListener { showKeyboard(preMealUpperLimitEdit) }
        findViewById<View>(R.id.v90MinAfterMealLowerLimit)!!.setOnClickListener { showKeyboard(postMealLowerLimitEdit) }
        findViewById<View>(R.id.v90MinAfterMealUpperLimit)!!.setOnClickListener { showKeyboard(postMealUpperLimitEdit) }
        findViewById<View>(R.id.vBedtimeLowerLimit)!!.setOnClickListener { showKeyboard(bedtimeLowerLimitEdit) }
        findViewById<View>(R.id.vBedtimeUpperLimit)!!.setOnClickListener { showKeyboard(bedtimeUpperLimitEdit) }


        // The capillary and activity listeners only do the empty/restore handling, because these
        // fields have no partner to clamp against.
        bloodGlucoseMeterEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, bloodGlucoseMeterEdit)
            }
        }

        // On blur of a lower field, clampToMaximum pulls the lower value down to the upper one, so
        // the user's fresh entry is the one that changes. The early return skips clamping on focus
        // gain, when the field was just emptied.
        averageLowerLimitEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, averageLowerLimitEdit)
                if(hasFocus)
                    return
                clampToMaximum(averageUpperLimitEdit, averageLowerLimitEdit)
            }
        }

        // On blur of an upper field, clampToMinimum raises the upper value to the lower one.
        // Example: lower 5.0, upper left at 4.0, so upper becomes 5.0.
        averageUpperLimitEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, averageUpperLimitEdit)
                if(hasFocus)
                    return
                clampToMinimum(averageUpperLimitEdit, averageLowerLimitEdit)
            }
        }

        wakeUpLowerLimitEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, wakeUpLowerLimitEdit)
                if(hasFocus)
                    return
                clampToMaximum(wakeUpUpperLimitEdit, wakeUpLowerLimitEdit)
            }
        }

        wakeUpUpperLimitEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, wakeUpUpperLimitEdit)
                if(hasFocus)
                    return
                clampToMinimum(wakeUpUpperLimitEdit, wakeUpLowerLimitEdit)
            }
        }

        preMealLowerLimitEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, preMealLowerLimitEdit)
                if(hasFocus)
                    return
                clampToMaximum(preMealUpperLimitEdit, preMealLowerLimitEdit)
            }
        }

        preMealUpperLimitEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, preMealUpperLimitEdit)
                if(hasFocus)
                    return
                clampToMinimum(preMealUpperLimitEdit, preMealLowerLimitEdit)
            }
        }

        postMealLowerLimitEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, postMealLowerLimitEdit)
                if(hasFocus)
                    return
                clampToMaximum(postMealUpperLimitEdit, postMealLowerLimitEdit)
            }
        }

        postMealUpperLimitEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, postMealUpperLimitEdit)
                if(hasFocus)
                    return
                clampToMinimum(postMealUpperLimitEdit, postMealLowerLimitEdit)
            }
        }

        bedtimeLowerLimitEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, bedtimeLowerLimitEdit)
                if(hasFocus)
                    return
                clampToMaximum(bedtimeUpperLimitEdit, bedtimeLowerLimitEdit)
            }
        }

        bedtimeUpperLimitEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, bedtimeUpperLimitEdit)
                if(hasFocus)
                    return
                clampToMinimum(bedtimeUpperLimitEdit, bedtimeLowerLimitEdit)
            }
        }

        activityTargetEdit.focusChangeListener = object : MyEditText.MyEditTextFocusListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                handleFocusChanged(hasFocus, activityTargetEdit)
            }
        }

        // Save path: blur the active field, read all values, send the profile data, then send the
        // objectives request.
        findViewById<View>(R.id.btnSave)!!.setOnClickListener {

            // Clearing focus first makes the active field's listener restore a blank entry and
            // apply its clamp; without it a field still being edited could be read empty or above
            // its partner.
            currentFocusEditText?.clearFocus()

            val bloodGlucoseMeter = bloodGlucoseMeterEdit.floatValue
            val averageLower = averageLowerLimitEdit.floatValue
            val averageUpper = averageUpperLimitEdit.floatValue
            val wakeUpLower = wakeUpLowerLimitEdit.floatValue
            val wakeUpUpper = wakeUpUpperLimitEdit.floatValue
            val preMealLower = preMealLowerLimitEdit.floatValue
            val preMealUpper = preMealUpperLimitEdit.floatValue
            val postMealLower = postMealLowerLimitEdit.floatValue
            val postMealUpper = postMealUpperLimitEdit.floatValue
            val bedtimeLower = bedtimeLowerLimitEdit.floatValue
            val bedtimeUpper = bedtimeUpperLimitEdit.floatValue
            // Read as an integer, matching the decimal-free input set for this field in
            // populateFields.
            val activityTarget = activityTargetEdit.intValue
            // Objectives are kept in mg/dL (populateFields converts them for display).
            val mmol = AppState.getInstance().primaryConfig.profile.bloodGlucoseUnit != AppState.GlucoseUnit.milligramsPerDeciliter
            // Local helper: with mmol the value goes through toMgPerDeciliter, with mg/dL it is
            // returned unchanged; the capillary target and activity target are never passed
            // through it.
            fun mgDl(value: Float) = if (mmol) AppUtils.toMgPerDeciliter(value) else value

            saveObjectives(averageLower, averageUpper)

            UpdateObjectivesRequest(bloodGlucoseMeter, mgDl(averageLower), mgDl(averageUpper),
                mgDl(wakeUpLower), mgDl(wakeUpUpper), mgDl(preMealLower), mgDl(preMealUpper), mgDl(postMealLower),
                mgDl(postMealUpper), mgDl(bedtimeLower), mgDl(bedtimeUpper), activityTarget,
                object : UpdateObjectivesRequest.UpdateObjectivesCallback {
                    // Success records the analytics event and leaves the screen through
                    // onBackPressed. A failure only shows the generic error dialog and keeps the
                    // screen open with the entered values.
                    override fun onObjectivesUpdated() {
                        trackObjectiveUpdate()
                        onBackPressed()
                    }
                }, object : WebservicesManager.ErrorListener {
                    override fun onError(message: String) {
                        DialogManager.getInstance().showGenericError()
                    }
                }
            ).send()
        }

        // Retrieve Data
        populateFields()
    }
}
