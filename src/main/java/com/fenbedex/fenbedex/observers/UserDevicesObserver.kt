package com.fenbedex.fenbedex.observers

import com.fenbedex.fenbedex.manager.AppState

/**
 * Class that monitors when the user's linked devices list changes
 * This class cannot be instantiated
 * It has a static method called getInstance()
 * @see ObservableHub
 * @see UserObserver
 */
class UserDevicesObserver private constructor() : ObservableHub() {
	companion object {
		@Volatile
		private var instance: UserDevicesObserver? = null

		/**
		 * Method that returns the [UserDevicesObserver] instance
		 * and initializes it if it is null
		 *
		 * @return [UserDevicesObserver] instance
		 */
		@JvmStatic
		fun getInstance(): UserDevicesObserver {
			// The inner check, made under the lock, keeps two threads that both saw null from
			// creating separate observers.
			if (instance == null) {
				synchronized(UserDevicesObserver::class.java) {
					if (instance == null) {
						instance = UserDevicesObserver()
					}
				}
			}
			return instance as UserDevicesObserver
		}

		@JvmStatic
		fun obtainInstance() = getInstance()

		@JvmStatic
		fun getObservable() = getInstance()
	}

    override fun notifyObservers() {
		// Observers always receive the device list that AppState holds at the moment of
		// notification.
		super.notifyObservers(AppState.getInstance().devices)
    }
}
