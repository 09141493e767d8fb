package com.fenbedex.fenbedex.observers

import com.fenbedex.fenbedex.manager.AppState

/**
 * Class that monitors when the information of the user with session in the application changes
 * This class cannot be instantiated
 * It has a static method called getInstance ()
 *
 * @see ObservableHub
 *
 * @see UserRecordsObserver
 */
class UserObserver private constructor() : ObservableHub() {
	companion object {
		@Volatile
		private var instance: UserObserver? = null

		/**
		 * Method that returns the [UserObserver] instance
		 * and initializes it if it is null
		 *
		 * @return UserObserver instance
		 */
		@JvmStatic
		fun getInstance(): UserObserver {
			// The inner check, made under the lock, keeps two threads that both saw null from
			// creating separate observers.
			if (instance == null) {
				synchronized(UserObserver::class.java) {
					if (instance == null) {
						instance = UserObserver()
					}
				}
			}
			return instance as UserObserver
		}

		@JvmStatic
		fun obtainInstance() = getInstance()

		@JvmStatic
		fun getHub() = getInstance()

		@JvmStatic
		fun getProfileObservable() = getInstance()
	}

	override fun notifyObservers() {
		// Observers always receive the primary config that AppState holds at the moment of
		// notification.
		super.notifyObservers(AppState.getInstance().primaryConfig)
	}
}
