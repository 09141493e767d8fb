package com.fenbedex.fenbedex.observers

import com.fenbedex.fenbedex.manager.AppState

/**
 * Class that monitors when user information records from auxiliary users changes
 * This class cannot be instantiated
 * It has a static method called getInstance()
 * @see ObservableHub
 * @see UserObserver
 */
class UserRecordsObserver private constructor() : ObservableHub() {
	companion object {
		@Volatile
		private var instance: UserRecordsObserver? = null

		/**
		 * Method that returns the [UserRecordsObserver] instance and initializes it if it is null
		 * @return UserRecordsObserver instance
		 */
		@JvmStatic
		fun getInstance(): UserRecordsObserver {
			// The inner check, made under the lock, keeps two threads that both saw null from
			// creating separate observers.
			if (instance == null) {
				synchronized(UserRecordsObserver::class.java) {
					if (instance == null) {
						instance = UserRecordsObserver()
					}
				}
			}
			return instance as UserRecordsObserver
		}

		@JvmStatic
		fun obtainInstance() = getInstance()
	}

	override fun notifyObservers() {
		// Observers always receive the profiles that AppState holds at the moment of
		// notification.
		super.notifyObservers(AppState.getInstance().profiles)
	}
}
