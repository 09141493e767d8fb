package com.fenbedex.fenbedex.manager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.fenbedex.fenbedex.app.App
import com.google.android.gms.maps.model.LatLng
import io.nlopez.smartlocation.OnLocationUpdatedListener
import io.nlopez.smartlocation.SmartLocation

/**
 * This class is used as a helper class for location from GPS
 */
class LocationHelper private constructor() {
	companion object {
		private var instance: LocationHelper? = null

		/**
		 * Method that returns the [LocationHelper] instance and initializes it if it is null
		 *
		 * @return LocationHelper instance
		 */
		@JvmStatic
		fun getInstance(): LocationHelper? {
			// The first null check skips the lock once the helper exists; the second, inside the
			// lock, stops two threads that both saw null from each creating an instance.
			if (instance == null) {
				synchronized(LocationHelper::class.java) {
					if (instance == null) {
						instance = LocationHelper()
					}
				}
			}
			return instance
		}

		/** String that identifies log for the class  */
		private val TAG = "c"
	}

	/** LatLng of the last know position  */
	private var latLng: LatLng? = null
	/** Interface that returns the new location of the device  */
	private var listener: LocationCallback? = null

	/**
	 * Method that resets the location to be refreshed.
	 */
	fun reset() {
		// The next getInstance call builds a new helper with no listener and no cached position;
		// callers still holding this object keep its listener.
		instance = null
		latLng = null
	}

	/**
	 * Method that returns LatLng of the last know place
	 *
	 * @param context of the activity
	 * @return last know LatLng
	 */
	fun getLastKnownLatLng(context: Context?): LatLng? {
		// This local shadows the cached field, so this method never changes the position that
		// updates store.
		var latLng: LatLng? = null
		val locationManager = App.getInstance()
				.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
		val providers = locationManager.getProviders(true)
		var bestLocation: Location? = null
		for (provider in providers) {
			// If neither fine nor coarse permission is granted, null is returned before any
			// provider is read. With no enabled providers the loop never runs and the result is
			// null.
			if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return null
			}
			// Providers with no cached fix are skipped.
			val l = locationManager.getLastKnownLocation(provider) ?: continue
			// Accuracy is a radius in metres, so smaller is better: a 12 m fix replaces a 40 m
			// one. On a tie the provider seen first is kept.
			if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
				bestLocation = l
			}
		}
		if (bestLocation != null) {
			latLng = LatLng(bestLocation.latitude, bestLocation.longitude)
		}
		return latLng
	}

	/**
	 * Method that sets the listener for location updates
	 *
	 * @param listener interface that updates the location
	 */
	fun setListener(listener: LocationCallback) {
		this.listener = listener
	}

	/**
	 * Method that deletes listener
	 */
	fun clearListener() {
		this.listener = null
	}

	/**
	 * Method that start the listener for location updates
	 *
	 * @param context of activity
	 */
	fun startLocationUpdates(context: Context) {
		Log.i(TAG, "start location")
		SmartLocation.with(context).location().start(object : OnLocationUpdatedListener {
			override fun onLocationUpdated(location: Location) {
				Log.i(TAG, "update location")
				// The cached position is updated on every fix, even when no listener is set.
				latLng = LatLng(location.latitude, location.longitude)
				if (listener != null) {
					listener!!.onLocationUpdate(latLng)
				}
			}
		})
	}

	/**
	 * Method that stops the listener for location updates
	 *
	 * @param context of activity
	 */
	fun stopLocationUpdates(context: Context) {
		Log.i(TAG, "stop location")
		SmartLocation.with(context).location().stop()
	}

	interface LocationCallback {
		fun onLocationUpdate(latLng: LatLng?)
	}
}
