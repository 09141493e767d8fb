package com.fenbedex.fenbedex.manager

import android.util.Log
import org.json.JSONObject

/**
 * The app's event tracker. There is no analytics service: events and user data go to the log.
 */
class AnalyticsManager private constructor() {
	companion object {
		private const val TAG = "Analytics"
		private val manager = AnalyticsManager()

		@JvmStatic
		fun getInstance(): AnalyticsManager = manager
	}

	/** The same tracker under the name the device screens use. */
	object AnalyticsTracker {
		@JvmStatic
		fun getInstance(): AnalyticsManager = manager
	}

	private var userId: String? = null

	@JvmOverloads
	fun sendEvent(event: String, properties: JSONObject? = null) {
		Log.i(TAG, if (properties == null) event else "$event $properties")
	}

	@JvmOverloads
	fun trackEvent(event: String, properties: JSONObject? = null) = sendEvent(event, properties)

	@JvmOverloads
	fun logEvent(event: String, properties: JSONObject? = null) = sendEvent(event, properties)

	fun logEventWithProperties(event: String, properties: JSONObject?) = sendEvent(event, properties)

	fun sendSimpleEvent(event: String) = sendEvent(event)

	fun getUserId(): String? = userId

	fun setUserId(id: String?) {
		userId = id
		Log.i(TAG, "user id $id")
	}

	fun setUserProperty(name: String, value: Any?) {
		Log.i(TAG, "user property $name=$value")
	}
}
