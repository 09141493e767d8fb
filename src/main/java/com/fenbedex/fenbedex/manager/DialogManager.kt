package com.fenbedex.fenbedex.manager

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.app.App
import com.fenbedex.fenbedex.dialog.OneActionDialog
import com.fenbedex.fenbedex.dialog.TwoActionDialog

/**
 * Class that creates the dialogs
 */
class DialogManager private constructor() {
	companion object {
		private var manager: DialogManager? = null

		/**
		 * Method that returns the [DialogManager] instance
		 * and initializes it if it is null
		 * @return DialogManager instance
		 */
		@JvmStatic
		fun getInstance(): DialogManager {
			if (manager == null) {
				synchronized(DialogManager::class.java) {
					if (manager == null) {
						manager = DialogManager()
					}
				}
			}
			// The checks above ensure the instance is set, so this cast always succeeds.
			return manager as DialogManager
		}

		@JvmStatic
		val instance: DialogManager
			@JvmName("obtainInstance") get() = getInstance()
	}

	private var mainLoader: Dialog? = null
	private var layout: FrameLayout? = null
	private var dialog: Dialog? = null

	/**
	 * Closes the last one- or two-button dialog shown
	 */
	fun dismissDialog() {
		dialog?.dismiss()
		dialog = null
	}
	/**
	 * Method that shows the default error dialog
	 */
	fun showError() {
		// Same as showGenericError with no click listener.
		showGenericError()
	}

	/**
	 * Method that shows the default error dialog
	 * @param listener for the click action in the button
	 */
	@JvmOverloads
	fun showGenericError(listener: View.OnClickListener? = null) {
		val context = App.getInstance().context
		val title = context.getString(R.string.oooooops)
		val text = context.getString(R.string.an_error_occurred_please_check_your_internet_connection_or_try_again_later)
		val buttonText = context.getString(R.string.ok)
		showDialog(title, text, buttonText, listener)
	}

	/**
	 * Method that shows the default error dialog
	 *
	 * @param buttonText for the button
	 * @param listener for the click action in the button
	 */
	fun showErrorWithButton(buttonText: String, listener: View.OnClickListener?) {
		val context = App.getInstance().context
		val title = context.getString(R.string.oooooops)
		val text = context.getString(R.string.an_error_occurred_please_check_your_internet_connection_or_try_again_later)
		showDialog(title, text, buttonText, listener)
	}

	/**
	 * Method that closes the visible dialog
	 */
	fun fadeOutAndDismiss() {
		// When there is no loader, or it is not showing, nothing is faded and the fields are left
		// as they are.
		if (mainLoader != null) {
			if (mainLoader!!.isShowing) {
				val fadingLoader = mainLoader
				layout!!.animate().alpha(0f).setInterpolator(LinearInterpolator()).setDuration(300).withEndAction {
					// The loader may have been cleared or replaced while the 300 ms fade ran,
					// leaving nothing of this fade to dismiss.
					if (mainLoader == null || mainLoader !== fadingLoader) return@withEndAction
					// The base context is unwrapped so that the dialog is not dismissed once its
					// activity is finishing or destroyed.
					val wrapper = mainLoader!!.context as ContextWrapper
					val baseContext = wrapper.baseContext
					if (baseContext is Activity) {
						val activity = baseContext
						if (!activity.isFinishing && !activity.isDestroyed) {
							mainLoader!!.dismiss()
						}
					} else {
						mainLoader!!.dismiss()
					}
					// The fields are cleared even when the dismiss was skipped, so the next
					// showLoader starts from nothing.
					mainLoader = null
					layout!!.removeAllViews()
					layout = null
				}
			}
		}
	}
	/**
	 * Method that shows the app's loading dialog
	 */
	fun showLoader() {
		// Dismiss the loader if it is already showing
		if (mainLoader != null) {
			// A loader that exists but is not showing is not dismissed and is simply replaced
			// below.
			if (mainLoader!!.isShowing) {
				// Like fadeOutAndDismiss, this tests the dialog's base context.
				val baseContext = (mainLoader!!.context as ContextWrapper).baseContext
				if (baseContext is Activity) {
					if (!baseContext.isFinishing && !baseContext.isDestroyed) {
						mainLoader!!.dismiss()
					}
				} else {
					mainLoader!!.dismiss()
				}
				mainLoader = null
				layout!!.removeAllViews()
				layout = null
			}
		}

		// Initialize the dialog
		mainLoader = Dialog(App.getCurrentActivity(), R.style.Dialog)
		val dialogView = LayoutInflater
				.from(App.getCurrentActivity())
				.inflate(R.layout.dialog_main_loader, null)
		layout = dialogView.findViewById(R.id.rootView)
		// The loader starts fully transparent, and the show listener fades it in over the same 300
		// ms used for the fade-out.
		layout?.setAlpha(0f)
		mainLoader!!.setOnShowListener {
			layout?.animate()?.alpha(1f)
					?.setInterpolator(LinearInterpolator())?.setDuration(300)
		}
		mainLoader!!.setContentView(dialogView)
		// Back press and outside taps cannot close the loader; only fadeOutAndDismiss or the next
		// showLoader does.
		mainLoader!!.setCancelable(false)
		// Show it.

		try {
			// A failed show is ignored, and the fields still hold the dialog that was never shown.
			mainLoader!!.show()
		} catch (e: Exception) {
		}

	}

	/**
	 * Method that shows the app's standard dialog display with an ```ok``` button
	 * @param title of the message window
	 * @param description of the message window
	 */
	fun showMessage(title: String, description: String) {

		val context = App.getInstance().context
		val buttonText = context.getString(R.string.ok)
		val clickListener = View.OnClickListener { }
		showDialog(title, description, buttonText, clickListener)
	}

	/**
	 * Method that shows the app's standard dialog display
	 * @param title of the message window
	 * @param description of the message window
	 * @param buttonText of the message window
	 * @param clickListener of the message window
	 */
	fun showDialog(title: String, description: String,
	               buttonText: String, clickListener: View.OnClickListener?) {
		val dialog = OneActionDialog(App.getCurrentActivity(), title, description, buttonText,
				clickListener)
		this.dialog = dialog
		dialog.showBounce()
	}

	/**
	 * Method that shows the app's standard two actions dialog display 
	 * @param title of the message window
	 * @param description of the message window
	 * @param buttonTextFirst of the first button
	 * @param clickListenerFirst of the first button
	 * @param buttonTextSecond of the second button
	 * @param clickListenerSecond of the second button
	 */
	fun showTwoButtonDialog(title: String, description: String,
	                        buttonTextFirst: String, clickListenerFirst: View.OnClickListener?,
	                        buttonTextSecond: String, clickListenerSecond: View.OnClickListener?) {
		val dialog = TwoActionDialog(App.getCurrentActivity(), title, description, buttonTextFirst,
				clickListenerFirst, buttonTextSecond, clickListenerSecond)
		this.dialog = dialog
		dialog.showBounce()
	}
}
