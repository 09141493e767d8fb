/*
 * Sends one edited record to the server as an UPDATE_RECORD request and swaps the server's version
 * into the shared record list. The constructor shows the loader; a worker thread then stores the
 * listener, callback and record id, builds a flat JSON body from the record's non-null fields and
 * fetches each picture through Glide before calling execute. onSuccess later uses the saved
 * recordId to find the matching entry in AppState's diabRecords, replaces it, notifies observers
 * and re-sorts newest first. Build failures are posted to the main thread and go through onError,
 * which dismisses the loader.
 */
package com.fenbedex.fenbedex.api.request

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestOptions
import com.fenbedex.fenbedex.parsing.RecordParser
import com.fenbedex.fenbedex.webservices.CompressedRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager
import com.fenbedex.fenbedex.app.App
import com.fenbedex.fenbedex.app.AppUtils
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.manager.DialogManager
import com.fenbedex.fenbedex.models.datas.DiabRecord
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate
import com.fenbedex.fenbedex.observers.UserRecordsObserver
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.Date

@Suppress("ControlFlowWithEmptyBody")
class UpdateRecordRequest(
    record: DiabRecordToCreate,
    callback: UpdateCallback?,
    errorListener: WebservicesManager.ErrorListener?
) : CompressedRequest() {
    private var callback: UpdateCallback? = null
    /**
     * Server id of the record being edited; it is captured on the worker thread, matched in
     * onSuccess, and stays 0 until then.
     */
    private var recordId = 0

    interface UpdateCallback {
        fun onDone()
    }

    init {
        // Shown on the constructing thread before the worker starts; onSuccess and onError fade it
        // out.
        DialogManager.getInstance().showLoader()

        object : Thread() {
            @Suppress("DEPRECATION")
            override fun run() {
                try {
                    action = "UPDATE_RECORD"
                    this@UpdateRecordRequest.errorListener = errorListener
                    this@UpdateRecordRequest.callback = callback
                    recordId = record.recordId

                    body = JSONObject()

                    // Unlike the batch add, fields sit at the top level of body rather than inside
                    // a records array, and record_id names the entry to change.
                    body!!.put("record_id", record.recordId)
                    body!!.put("recorded_at", AppUtils.toIsoString(record.getDate() as Date))
                    if (record.glycemia != null) {
                        body!!.put("glycemia", record.glycemia)
                    }
                    if (record.glucoseProductId != null) {
                        body!!.put("product_glycemia_id", record.glucoseProductId)
                    }
                    if (record.fastInsulin != null) {
                        body!!.put("fast_insulin", record.fastInsulin)
                    }
                    if (record.fastInsulinProductId != null) {
                        body!!.put("product_fast_insulin_id", record.fastInsulinProductId)
                    }
                    if (record.slowInsulin != null) {
                        body!!.put("slow_insulin", record.slowInsulin)
                    }
                    if (record.slowInsulinProductId != null) {
                        body!!.put("product_slow_insulin_id", record.slowInsulinProductId)
                    }
                    if (record.carbs != null) {
                        body!!.put("carbs", record.carbs)
                    }
                    if (record.mealDescription != null) {
                        body!!.put("meal_description", record.mealDescription)
                    }
                    if (record.activitySteps != null) {
                        body!!.put("activity_step", record.activitySteps)
                    }
                    if (record.activityMinutes != null) {
                        body!!.put("activity_minute", record.activityMinutes)
                    }
                    if (record.weight != null) {
                        body!!.put("weight", record.weight)
                    }
                    if (record.bmi != null) {
                        body!!.put("bmi", record.bmi)
                    }
                    // Paths starting with http are loaded as URLs and anything else as a local
                    // file; both are scaled and centre-cropped to 1024 by 1024 before PNG and
                    // Base64 encoding.
                    if (record.pictures != null) {
                        val picturesArray = JSONArray()
                        for (path in record.pictures!!) {
                            val target: FutureTarget<Bitmap>
                            if (path.startsWith("http")) {
                                target = Glide.with(App.getCurrentActivity())
                                    .asBitmap()
                                    .load(path)
                                    .apply(RequestOptions().override(1024, 1024).centerCrop())
                                    .submit()
                            } else {
                                target = Glide.with(App.getCurrentActivity())
                                    .asBitmap()
                                    .load(File(path))
                                    .apply(RequestOptions().override(1024, 1024).centerCrop())
                                    .submit()
                            }
                            val stream = ByteArrayOutputStream()
                            try {
                                // get blocks this worker thread until Glide delivers the bitmap.
                                // Compression must finish before the finally block clears the
                                // target, which releases the bitmap back to Glide.
                                target.get().compress(Bitmap.CompressFormat.PNG, 100, stream)
                            } finally {
                                Glide.with(App.getCurrentActivity()).clear(target)
                            }
                            val b = stream.toByteArray()
                            val encodedBitmap = Base64.encodeToString(b, Base64.NO_WRAP)
                            picturesArray.put(encodedBitmap)
                        }
                        body!!.put("pictures", picturesArray)
                    }
                    execute(false)
                } catch (e: Exception) {
                    // Posted to the main looper so the dialog and error handling run on the UI
                    // thread.
                    Handler(Looper.getMainLooper()).post(object : Runnable {
                        override fun run() {
                            DialogManager.getInstance().fadeOutAndDismiss()
                            onError(e.toString())
                        }
                    })
                }
            }
        }.start()
    }

    override fun onError(message: String) {
        DialogManager.getInstance().fadeOutAndDismiss()
        super.onError(message)
    }

    override fun onSuccess(json: JSONObject?) {
        DialogManager.getInstance().fadeOutAndDismiss()
        // Search "record"'s id
        val profileList = AppState.getInstance().diabRecords
        val profileCount = profileList!!.size
        // Linear scan for the entry whose server id equals recordId. Only the first match is
        // replaced; if none matches, the list is left as is and no observer is notified.
        for (i in 0 until profileCount) {
            if (profileList[i].getServerId() == recordId) {
                // Update record
                profileList[i] = RecordParser.instance.parseRecord(json!!.getJSONObject("record"))
                // Observers are notified before the re-sort below, so they read the list in its
                // pre-sort order.
                UserRecordsObserver.getInstance().notifyObservers()

                // Sort
                Collections.sort(AppState.getInstance().diabRecords, DateComparator)
                break
            }
        }
        // Runs whether or not a match was found; because of the !!, the callback must be non-null
        // by the time success arrives.
        callback!!.onDone()
    }

    override fun start() {}

    /**
     * Used to sort all elements by descending date
     */
    private object DateComparator :
        java.util.Comparator<DiabRecord> {
        override fun compare(l: DiabRecord, l1: DiabRecord): Int { // Sorting by date
            // The reversed comparison puts newer dates first: with l older than l1 the result is
            // positive.
            return l1.getDate()!!.compareTo(l.getDate())
        }
    }
}
