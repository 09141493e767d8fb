/*
 * Sends edits to the user's profile under the UPDATE_PROFILE action and, on success, swaps the
 * parsed server profile into the app state. As with profile creation, the constructor shows the
 * loader and builds the body on a background thread, then calls execute. The body can include an
 * optional Glide-scaled picture sent as base64 PNG. Errors while building are posted to the main
 * thread, where the loader is dismissed and onError runs. Success dismisses the loader, stores the
 * new profile on the primary config, notifies UserObserver and then calls the callback, in that
 * order.
 */
package com.fenbedex.fenbedex.api.request

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenbedex.fenbedex.app.App
import com.fenbedex.fenbedex.app.AppUtils
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.manager.AppState.CarbUnit
import com.fenbedex.fenbedex.manager.AppState.Gender
import com.fenbedex.fenbedex.manager.AppState.GlucoseUnit
import com.fenbedex.fenbedex.manager.DialogManager
import com.fenbedex.fenbedex.observers.UserObserver
import com.fenbedex.fenbedex.parsing.UserParser
import com.fenbedex.fenbedex.webservices.CompressedRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager.ErrorListener
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date

class UpdateProfileRequest2(
    picturePath: String?,
    firstName: String?,
    lastName: String?,
    nickname: String?,
    birthDate: Date?,
    usePen: Boolean,
    bloodGlucoseUnit: GlucoseUnit,
    carbsUnit: CarbUnit,
    diagnoseYear: Int,
    gender: Gender,
    targetFrom: String?,
    targetTo: String?,
    diabeteTypeId: Int,
    diabeteType: String?,
    height: Float,
    heightUnit: String?,
    weightUnit: String?,
    callback: DoneCallback?,
    errorListener: ErrorListener?
) : CompressedRequest() {
    private var callback: DoneCallback? = null

    interface DoneCallback {
        fun onComplete()
    }

    init {
        DialogManager.getInstance().showLoader()
        // The thread is needed because the Glide future's get() blocks while the image loads and
        // decodes.
        object : Thread() {
            override fun run() {
                try {
                    action = "UPDATE_PROFILE"
                    this@UpdateProfileRequest2.errorListener = errorListener
                    this@UpdateProfileRequest2.callback = callback

                    body = JSONObject()
                    body!!.put("firstname", firstName)
                    body!!.put("lastname", lastName)
                    body!!.put("nickname", nickname)
                    // A null birth date fails this cast, and the exception reaches the catch
                    // below, which turns it into an onError call.
                    body!!.put("birth_date", AppUtils.toIsoString(birthDate as Date))
                    body!!.put("use_pen", usePen)
                    body!!.put("use_pill", false)
                    // Only milligramsPerDeciliter is rewritten, to the literal ml/dl; any other
                    // glucose unit is sent by its enum name.
                    body!!.put(
                        "blood_glucose_unit",
                        if (bloodGlucoseUnit == GlucoseUnit.milligramsPerDeciliter) "ml/dl" else bloodGlucoseUnit.toString()
                    )
                    body!!.put("carbs_unit", if (carbsUnit == CarbUnit.grammes) "g" else "ex")
                    body!!.put("target_from", targetFrom)
                    body!!.put("target_to", targetTo)
                    body!!.put("diagnose_year", diagnoseYear)
                    body!!.put("gender", gender.toString())
                    body!!.put("height", height.toString())
                    body!!.put("height_unit", heightUnit)
                    body!!.put("weight_unit", weightUnit)

                    // Null leaves the picture out, an empty string takes the url_picture branch,
                    // and a real path is encoded and sent as picture_base64.
                    if (picturePath != null) {
                        if (picturePath.isEmpty()) {
                            body!!.put("url_picture", null)
                        } else {
                            // fitCenter within 1024x1024 keeps the proportions, so a 3000x4000
                            // portrait becomes 768x1024.
                            val target = Glide.with(App.getInstance().getContext())
                                .asBitmap()
                                .load(File(picturePath))
                                .apply(RequestOptions().override(1024, 1024).fitCenter())
                                .submit()
                            val stream = ByteArrayOutputStream()
                            try {
                                target.get().compress(Bitmap.CompressFormat.PNG, 100, stream)
                            } finally {
                                Glide.with(App.getInstance().getContext()).clear(target)
                            }
                            val image = stream.toByteArray()
                            // NO_WRAP keeps the base64 text on one line, with no line breaks
                            // inside the JSON string.
                            body!!.put(
                                "picture_base64",
                                Base64.encodeToString(image, Base64.NO_WRAP)
                            )
                        }
                    }

                    // An id of -1 means the type is given only as text, in diabeteType.
                    if (diabeteTypeId != -1) {
                        body!!.put("diabete_type_id", diabeteTypeId)
                    } else {
                        body!!.put("diabete_type", diabeteType)
                    }

                    execute(false)
                } catch (e: Exception) {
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

    override fun onError(message: String?) {
        DialogManager.getInstance().fadeOutAndDismiss()
        super.onError(message)
    }

    override fun onSuccess(response: JSONObject?) {
        DialogManager.getInstance().fadeOutAndDismiss()
        val appState = AppState.getInstance()
        val user = appState.primaryConfig
        // getJSONObject throws if the response has no profile object.
        val jsonProfile = response!!.getJSONObject("profile")
        val updatedProfile = UserParser.parse(jsonProfile)
        // The parsed server profile replaces the old one as a whole. Observers are then notified,
        // so screens that read AppState refresh before the callback runs.
        user.profile = updatedProfile
        UserObserver.getInstance().notifyObservers()
        callback!!.onComplete()
    }
}
