/*
 * Builds a GET_MISSION_URL request carrying a user mission id and reports success through
 * MissionCallback. Unlike the record requests, the body is set up synchronously in the
 * constructor, with no worker thread or loader.
 */
package com.fenbedex.fenbedex.api.request

import com.fenbedex.fenbedex.webservices.CompressedRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class UserMissionRequest (userMissionId: Int, private val callback: MissionCallback?, errorListener: WebservicesManager.ErrorListener?) :
    CompressedRequest() {
    interface MissionCallback {
        fun onFileReady(type: String, name: String, date: Date)
    }

    init {
        try {
            action = "GET_MISSION_URL"
            this.errorListener = errorListener
            body = JSONObject()

            body!!.put("user_mission_id", userMissionId)

        } catch (e: Exception) {
            // Construction errors go straight to onError on the calling thread.
            onError(e.toString())
        }
    }

    override fun onSuccess(json: JSONObject?) {
        val date: Date = Calendar.getInstance().time as Date
        callback!!.onFileReady("pdf", "yolo", date)
    }

}
