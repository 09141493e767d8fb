/*
 * Sends the user's new profile to the server under the SET_PROFILE action. The constructor shows
 * the loader, then builds the JSON body on a background thread and calls execute once the body is
 * complete. The body can include an optional picture that Glide scales and that is sent as base64
 * PNG. Failures while building are posted back to the main thread, where the loader is dismissed
 * and onError runs. A server success or error also dismisses the loader, before the callback or
 * the base error handling runs.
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
import com.fenbedex.fenbedex.manager.AppState.CarbUnit
import com.fenbedex.fenbedex.manager.AppState.Gender
import com.fenbedex.fenbedex.manager.AppState.GlucoseUnit
import com.fenbedex.fenbedex.manager.DialogManager
import com.fenbedex.fenbedex.webservices.CompressedRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager.ErrorListener
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date

class CreateProfileRequest(
    picturePath: String?,
    firstName: String?,
    lastName: String?,
    nickname: String,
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
        // Glide's submit().get() below blocks until the image is decoded, so the body is built off
        // the main thread.
        object : Thread() {
            override fun run() {
                try {
                    action = "SET_PROFILE"
                    this@CreateProfileRequest.errorListener = errorListener
                    this@CreateProfileRequest.callback = callback

                    body = JSONObject()
                    body!!.put("firstname", firstName)
                    body!!.put("lastname", lastName)
                    body!!.put("nickname", nickname)
                    body!!.put("birth_date", AppUtils.toIsoString(birthDate as Date))
                    body!!.put("use_pen", usePen)
                    body!!.put("use_pill", false)
                    // Units are mapped to server codes: milligramsPerDeciliter becomes the literal
                    // ml/dl and other glucose units use their enum name, while grammes becomes g
                    // and every other carb unit becomes ex.
                    body!!.put("blood_glucose_unit", if (bloodGlucoseUnit == GlucoseUnit.milligramsPerDeciliter) "ml/dl" else bloodGlucoseUnit.toString())
                    body!!.put("carbs_unit", if (carbsUnit == CarbUnit.grammes) "g" else "ex")
                    body!!.put("target_from", targetFrom)
                    body!!.put("target_to", targetTo)
                    body!!.put("diagnose_year", diagnoseYear)
                    body!!.put("gender", gender.toString())
                    body!!.put("height", height.toString())
                    body!!.put("height_unit", heightUnit)
                    body!!.put("weight_unit", weightUnit)

                    // A null path sends no picture fields, an empty path takes the url_picture
                    // branch, and any other path is loaded as an image.
                    if (picturePath != null) {
                        if (picturePath.isEmpty()) {
                            body!!.put("url_picture", null)
                        } else {
                            // Scales the image to fit inside 1024x1024 while keeping its aspect
                            // ratio, so a 4000x3000 photo becomes 1024x768.
                            val target = Glide.with(App.getInstance().getContext())
                                .asBitmap()
                                .load(File(picturePath))
                                .apply(RequestOptions().override(1024, 1024).fitCenter())
                                .submit()
                            val stream = ByteArrayOutputStream()
                            try {
                                target.get().compress(Bitmap.CompressFormat.PNG, 100, stream)
                            } finally {
                                // Clearing the target in finally returns the bitmap to Glide even
                                // if compression throws.
                                Glide.with(App.getInstance().getContext()).clear(target)
                            }
                            val image = stream.toByteArray()
                            body!!.put("picture_base64", Base64.encodeToString(image, Base64.NO_WRAP))
                        }
                    }

                    // -1 marks that there is no known type id, so the free-text type name is sent
                    // instead; an id of 2 sends diabete_type_id 2 and leaves diabete_type out.
                    if (diabeteTypeId != -1) {
                        body!!.put("diabete_type_id", diabeteTypeId)
                    } else {
                        body!!.put("diabete_type", diabeteType)
                    }

                    execute(false)
                } catch (e: Exception) {
                    // Posted to the main looper so that dismissing the loader and handling the
                    // error run on the UI thread.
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
        callback!!.onComplete()
    }
}
