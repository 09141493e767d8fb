/*
 * Saves the user's dashboard and tracking preferences on the server under UPDATE_PREFERENCE and
 * stores the server's copy locally. The constructor shows the loader and, on a background thread,
 * copies fourteen flags from UserCustom into a JSON object. It puts that object in the body as a
 * string and calls execute. On success the response's preference string is parsed back into a
 * fresh UserCustom, which replaces the primary config's custom settings before the callback fires.
 * Every failure path dismisses the loader.
 */
package com.fenbedex.fenbedex.api.request

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.manager.DialogManager
import com.fenbedex.fenbedex.profile.UserCustom
import com.fenbedex.fenbedex.webservices.CompressedRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager.ErrorListener
import org.json.JSONObject

class UpdatePreferenceRequest(
    preference: UserCustom,
    callback: DoneCallback?,
    errorListener: ErrorListener?
) : CompressedRequest() {
    private var callback: DoneCallback? = null

    interface DoneCallback {
        fun onComplete()
    }

    init {

        DialogManager.getInstance().showLoader()
        object : Thread() {
            override fun run() {
                try {
                    action = "UPDATE_PREFERENCE"
                    this@UpdatePreferenceRequest.errorListener = errorListener
                    this@UpdatePreferenceRequest.callback = callback
                    val preferenceJson = JSONObject()
                    // Each key written here is read back with the same spelling in onSuccess,
                    // including isUsingActivty, so renaming it on one side only breaks the round
                    // trip.
                    preferenceJson.put("hasGlycemiaChart", preference.isHasGlycemiaChart)
                    preferenceJson.put("hasInsulinCarbs", preference.isHasInsulinCarbs)
                    preferenceJson.put("hasAverageGlycemia", preference.isHasAverageGlycemia)
                    preferenceJson.put("hasSteps", preference.isHasSteps)
                    preferenceJson.put("hasWeight", preference.isHasWeight)
                    preferenceJson.put("showLogBook", preference.isShowLogBook)
                    preferenceJson.put("hasTrends", preference.isHasTrends)
                    preferenceJson.put("isUsingFastInsulin", preference.isUsingFastInsulin)
                    preferenceJson.put("isUsingSlowInsulin", preference.isUsingSlowInsulin)
                    preferenceJson.put("isUsingNotes", preference.isUsingNotes)
                    preferenceJson.put("isUsingCarbs", preference.isUsingCarbs)
                    preferenceJson.put("isUsingWeight", preference.isUsingWeight)
                    preferenceJson.put("isUsingActivty", preference.isUsingActivity)
                    preferenceJson.put("hasSocial", preference.isHasSocial)

                    body = JSONObject()
                    // The preference object is sent as a serialized string, not as a nested
                    // object, and the response is expected to return it the same way.
                    body!!.put("preference", preferenceJson.toString())
                    Log.d("data send to sever :", body.toString())
                    execute(false)
                } catch (e: Exception) {
                    // Errors while building the body are handed to the main thread, where the
                    // loader is dismissed and onError runs.
                    Handler(Looper.getMainLooper()).post(object : Runnable {

                        override fun run() {
                            Log.d("test error", e.toString())
                            DialogManager.getInstance().fadeOutAndDismiss()
                            onError(e.toString())
                        }
                    })
                }
            }
        }.start()
    }

    override fun onError(message: String?) {
        DialogManager.getInstance().fadeOutAndDismiss()
        super.onError(message)
    }

    override fun onSuccess(response: JSONObject?) {
        DialogManager.getInstance().fadeOutAndDismiss()
        val preferenceStr = response?.getString("preference")
        // If the preference key is missing, getString throws. If any flag is absent or cannot be
        // read as a boolean, getBoolean throws. Either way this happens before local state is
        // touched.
        val preference = JSONObject(preferenceStr!!)
        // A new object is built from the server's reply instead of reusing the one that was sent,
        // so local state mirrors what the server stored.
        val customUserPreference = UserCustom()
        customUserPreference.isHasGlycemiaChart = preference.getBoolean("hasGlycemiaChart")
        customUserPreference.isHasInsulinCarbs = preference.getBoolean("hasInsulinCarbs")
        customUserPreference.isHasAverageGlycemia = preference.getBoolean("hasAverageGlycemia")
        customUserPreference.isHasSteps = preference.getBoolean("hasSteps")
        customUserPreference.isHasWeight = preference.getBoolean("hasWeight")
        customUserPreference.isShowLogBook = preference.getBoolean("showLogBook")
        customUserPreference.isHasTrends = preference.getBoolean("hasTrends")
        customUserPreference.isUsingFastInsulin = preference.getBoolean("isUsingFastInsulin")
        customUserPreference.isUsingSlowInsulin = preference.getBoolean("isUsingSlowInsulin")
        customUserPreference.isUsingNotes = preference.getBoolean("isUsingNotes")
        customUserPreference.isUsingCarbs = preference.getBoolean("isUsingCarbs")
        customUserPreference.isUsingWeight = preference.getBoolean("isUsingWeight")
        customUserPreference.isUsingActivity = preference.getBoolean("isUsingActivty")
        customUserPreference.isHasSocial = preference.getBoolean("hasSocial")


        // Custom is replaced before the callback, so the completion handler already sees the
        // updated preferences.
        AppState.getInstance().primaryConfig.custom = customUserPreference
        callback!!.onComplete()
    }
}
