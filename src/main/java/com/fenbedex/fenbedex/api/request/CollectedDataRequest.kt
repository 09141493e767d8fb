/*
 * Builds a GET_COLLECTED_DATA request whose body holds the start and end of a time window as ISO
 * strings. The response's collected_data array is turned into DiabRecord objects by RecordParser,
 * sorted newest first and handed to the callback. Any failure while building the body is routed to
 * onError rather than thrown from the constructor.
 */
package com.fenbedex.fenbedex.api.request

import com.fenbedex.fenbedex.app.AppUtils
import com.fenbedex.fenbedex.models.datas.DiabRecord
import com.fenbedex.fenbedex.parsing.RecordParser
import com.fenbedex.fenbedex.webservices.CompressedRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager.ErrorListener
import org.json.JSONObject
import java.util.Date

class CollectedDataRequest(
    startDate: Date?,
    endDate: Date?,
    callback: CollectedDataCallback?,
    errorListener: ErrorListener?
) : CompressedRequest() {
    private var callback: CollectedDataCallback? = null

    interface CollectedDataCallback {
        fun onSuccess(records: ArrayList<DiabRecord>)
    }

    init {
        try {
            action = "GET_COLLECTED_DATA"
            this.errorListener = errorListener

            this.callback = callback
            body = JSONObject()
            // Both casts throw on a null date, and the catch below turns that into an onError
            // call.
            body!!.put("start_time", AppUtils.toIsoString(startDate as Date))
            body!!.put("end_time", AppUtils.toIsoString(endDate as Date))
        } catch (e: Exception) {
            onError(e.toString())
        }
    }

    override fun onSuccess(response: JSONObject?) {
        val parser = RecordParser.instance
        val jsonRecords = response!!.getJSONArray("collected_data")
        val records = parser.parseRecords(jsonRecords)
        records.sortWith(NewestFirstComparator.newestFirst)
        callback!!.onSuccess(records)
    }

    internal class NewestFirstComparator : Comparator<DiabRecord> {
        override fun compare(first: DiabRecord, second: DiabRecord): Int {
            // Swapping the arguments gives descending order, so a record on day 3 sorts before one
            // on day 1.
            return second.date!!.compareTo(first.date)
        }

        companion object {
            val newestFirst: NewestFirstComparator = NewestFirstComparator()
        }
    }
}
