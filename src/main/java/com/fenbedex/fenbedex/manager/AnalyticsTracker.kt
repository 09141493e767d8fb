package com.fenbedex.fenbedex.manager

/**
 * Access to the app's event tracker under the name the account screens use.
 */
object AnalyticsTracker {
	@JvmStatic
	fun getTracker(): AnalyticsManager = AnalyticsManager.getInstance()
}
