/*
 * Uploads one or more new diabetes records in a single ADD_MANY_RECORDS request and merges the
 * server's answer into the shared record list. Every constructor funnels into sendRecords, which
 * can show a loader on the calling thread and then builds the JSON body on a worker thread before
 * calling execute. On that worker, each picture path becomes a downsampled PNG encoded as Base64.
 * On success the returned records are appended to AppState's diabRecords, the list is re-sorted
 * newest first, record observers are notified and the callback runs. Failures while building the
 * body are posted to the main thread and routed through onError, which dismisses the loader.
 */
package com.fenbedex.fenbedex.api.request

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.fenbedex.fenbedex.parsing.RecordParser
import com.fenbedex.fenbedex.webservices.CompressedRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager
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
import kotlin.math.min

@Suppress("ControlFlowWithEmptyBody")
class AddRecordsRequest: CompressedRequest {
    /**
     * Assigned on the worker thread inside sendRecords before execute, and read in onSuccess; it
     * stays null until then.
     */
    private var callback: AddCallback? = null

    interface AddCallback {
        fun onDone()
    }

    constructor(
        record: DiabRecordToCreate,
        callback: AddCallback?,
        errorListener: WebservicesManager.ErrorListener?
    ) {
        // Wraps the single record in a one-element list so this case goes through the same batch
        // upload as the others.
        val recordArrayList = ArrayList<DiabRecordToCreate>()
        recordArrayList.add(record)

        sendRecords(recordArrayList, null, callback, errorListener, true)
    }

    constructor(
        record: ArrayList<DiabRecordToCreate>,
        callback: AddCallback?,
        errorListener: WebservicesManager.ErrorListener?
    ) {
        sendRecords(record, null, callback, errorListener, true)
    }

    /**
     * The only constructor that lets the caller suppress the loader dialog; the other three always
     * pass true.
     */
    constructor(
        records: ArrayList<DiabRecordToCreate>,
        callback: AddCallback?,
        errorListener: WebservicesManager.ErrorListener?,
        showLoader: Boolean
    ) {
        sendRecords(records, null, callback, errorListener, showLoader)
    }

    /**
     * Add one or several records
     * @param records list of records to upload
     * @param serialNumber serial number sent with each record
     * @param callback callback
     * @param errorListener errorListener
     */
    constructor(
        records: ArrayList<DiabRecordToCreate>,
        serialNumber: String?,
        callback: AddCallback?,
        errorListener: WebservicesManager.ErrorListener?
    ) {
        sendRecords(records, serialNumber, callback, errorListener, true)
    }

    /**
     * Decodes an image downsampled so that its smaller side is close to 100 pixels
     * @param imagePath path of the original image
     * @return scaled image
     */
    private fun loadScaledBitmap(imagePath: String): Bitmap {
        val options = BitmapFactory.Options()
        // The first decode pass reads only the image size into outWidth and outHeight, without
        // allocating pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        val minDimension = 100 // minDimension of output image
        val xSampleFactor: Int
        // The factor is the smaller side divided by 100, truncated: a 3000 by 4000 photo gives 30.
        // Images whose smaller side is 100 or less get 2, so they are still halved.
        xSampleFactor =
            if (min(options.outHeight, options.outWidth) > minDimension) (min(
                options.outHeight,
                options.outWidth
            ) / minDimension.toFloat()).toInt() else 2
        options.inJustDecodeBounds = false
        // BitmapFactory rounds inSampleSize down to a power of two, so a requested 30 becomes 16
        // and the 3000 by 4000 photo decodes at about 187 by 250.
        options.inSampleSize = xSampleFactor
        return BitmapFactory.decodeFile(imagePath, options)
    }

    /**
     * Fades out the loader before handing the message to the base class error handling.
     */
    override fun onError(message: String) {
        DialogManager.getInstance().fadeOutAndDismiss()
        super.onError(message)
    }

    /**
     * Left empty; sending is triggered from sendRecords through execute rather than from start.
     */
    override fun start() {}
    fun sendRecords(
        records: ArrayList<DiabRecordToCreate>,
        serialNumber: String?,
        callback: AddCallback?,
        errorListener: WebservicesManager.ErrorListener?,
        showLoader: Boolean
    ) {
        // The loader appears on the caller's thread before the worker starts; both onSuccess and
        // onError fade it out.
        if (showLoader) {
            DialogManager.getInstance().showLoader()
        }

        // Bitmap decoding and PNG encoding happen on this thread, off the calling thread.
        object : Thread() {
            @Suppress("DEPRECATION")
            override fun run() {
                try {
                    // Action, listener and callback are assigned before execute, so the request is
                    // fully configured when the response comes back.
                    action = "ADD_MANY_RECORDS"
                    this@AddRecordsRequest.errorListener = errorListener
                    this@AddRecordsRequest.callback = callback

                    val recordsListJson = JSONArray()

                    // Only non-null fields are written, so the server sees absent keys rather than
                    // JSON nulls; recorded_at is the only field every record carries.
                    for (record in records) {
                        val recordJson = JSONObject()
                        if (record.memo != null) {
                            recordJson.put("memo", record.memo)
                        }
                        // The cast to Date throws when the record has no date, and the catch block
                        // below reports that as an error.
                        recordJson.put("recorded_at", AppUtils.toIsoString(record.getDate() as Date))
                        if (record.glycemia != null) {
                            recordJson.put("glycemia", record.glycemia)
                        }
                        if (record.glucoseProductId != null) {
                            recordJson.put("product_glycemia_id", record.glucoseProductId)
                        }
                        if (record.fastInsulin != null) {
                            recordJson.put("fast_insulin", record.fastInsulin)
                        }
                        if (record.fastInsulinProductId != null) {
                            recordJson.put("product_fast_insulin_id", record.fastInsulinProductId)
                        }
                        if (record.slowInsulin != null) {
                            recordJson.put("slow_insulin", record.slowInsulin)
                        }
                        if (record.slowInsulinProductId != null) {
                            recordJson.put("product_slow_insulin_id", record.slowInsulinProductId)
                        }
                        if (record.basalRate != null) {
                            recordJson.put("basal_rate", record.basalRate)
                        }
                        if (record.productPumpId != null) {
                            recordJson.put("product_pump_id", record.productPumpId)
                        }
                        if (record.carbs != null) {
                            recordJson.put("carbs", record.carbs)
                        }
                        if (record.mealDescription != null) {
                            recordJson.put("meal_description", record.mealDescription)
                        }
                        if (record.activitySteps != null) {
                            recordJson.put("activity_step", record.activitySteps)
                        }
                        if (record.activityMinutes != null) {
                            recordJson.put(
                                "activity_minute",
                                record.activityMinutes
                            )
                        }
                        // Each path is decoded downsampled and re-encoded as PNG, where the
                        // quality argument has no effect. It is then Base64-encoded with NO_WRAP,
                        // so the string carries no line breaks.
                        if (record.pictures != null) {
                            val picturesArray = JSONArray()
                            for (path in record.pictures!!) {
                                val photoPath = File(path)
                                val absolutePath = photoPath.absolutePath
                                val bm = loadScaledBitmap(absolutePath)
                                val stream = ByteArrayOutputStream()
                                bm.compress(Bitmap.CompressFormat.PNG, 100, stream)
                                val b = stream.toByteArray()
                                val encodedBitmap = Base64.encodeToString(b, Base64.NO_WRAP)
                                picturesArray.put(encodedBitmap)
                            }
                            recordJson.put("pictures", picturesArray)
                        }
                        // When a serial number is given, the same value is attached to every
                        // record in the batch; only the four-argument constructor passes one.
                        if (serialNumber != null) {
                            recordJson.put("serial_number", serialNumber)
                        }
                        if (record.weight != null) {
                            recordJson.put("weight", record.weight)
                        }
                        if (record.bmi != null) {
                            recordJson.put("bmi", record.bmi)
                        }
                        recordsListJson.put(recordJson)
                    }

                    // The body is complete before execute(false) runs, because it is built earlier
                    // on this same worker thread.
                    body = JSONObject()

                    body!!.put("records", recordsListJson)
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

    /**
     * Expects the response JSON to contain a collected_data array of the created records.
     */
    override fun onSuccess(json: JSONObject?) {
        DialogManager.getInstance().fadeOutAndDismiss()

        // Add the created records to the app's records
        val recordsList = AppState.getInstance().diabRecords
        // Parsed records are appended to the end, and the sort below then moves them to their date
        // position.
        recordsList!!.addAll(
            RecordParser.instance.parseRecords(
                json!!.getJSONArray("collected_data")
            )
        )

        // Sort
        Collections.sort(AppState.getInstance().diabRecords, DateComparator)

        // Observers are notified only after sorting, so they see the final order.
        UserRecordsObserver.getInstance().notifyObservers()
        // Nothing is called if the request was built with a null callback.
        callback?.onDone()
    }

    /**
     * Used to sort all elements by descending date
     */
    private object DateComparator :
        Comparator<DiabRecord> {
        /**
         * Arguments are compared in reverse, giving newest first: if l is older than l1,
         * l1.compareTo(l) is positive and l sorts after l1. Both dates must be non-null.
         */
        override fun compare(l: DiabRecord, l1: DiabRecord): Int { // Sorting by date
            return l1.getDate()!!.compareTo(l.getDate())
        }
    }
}
