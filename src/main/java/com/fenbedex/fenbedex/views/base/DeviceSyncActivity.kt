/*
 * Base activity that, while in the foreground, listens for local broadcasts from the sync services
 * and reacts in two ways: a scanned Bluetooth device whose name maps to a known prefix opens a
 * pairing dialog, and an alarm result or a resume can open a reminder when the last sync is 48
 * hours old or more. onCreate picks, from the concrete subclass's simple name, whether both
 * features are on. onResume registers the receiver and checks the reminder, and onPause
 * unregisters it. The two nullable dialog fields are the shared state that keeps duplicate dialogs
 * from stacking.
 */
package com.fenbedex.fenbedex.views.base

import android.app.job.JobScheduler
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.api.request.AddProductRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager
import com.fenbedex.fenbedex.app.App
import com.fenbedex.fenbedex.background.BackgroundScheduler
import com.fenbedex.fenbedex.background.notification.AlarmScheduler
import com.fenbedex.fenbedex.background.notification.NotificationHelper
import com.fenbedex.fenbedex.background.uuid.DeviceCodes
import com.fenbedex.fenbedex.dialog.NewDeviceDialog
import com.fenbedex.fenbedex.dialog.OneActionDialog
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.manager.DialogManager
import com.fenbedex.fenbedex.device.DiabDevice
import com.fenbedex.fenbedex.e.h.Brand
import com.fenbedex.fenbedex.pages.login.AcceptCGUActivity
import com.fenbedex.fenbedex.pages.login.CreateAccountPart1Activity
import com.fenbedex.fenbedex.pages.login.CreateAccountPart2Activity
import com.fenbedex.fenbedex.pages.login.LoginActivity
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity
import com.fenbedex.fenbedex.pages.synchronize.ChooseBrandActivity
import com.fenbedex.fenbedex.pages.synchronize.ChooseProductActivity
import com.fenbedex.fenbedex.pages.synchronize.ConfirmSynchronizeDeviceActivity
import com.fenbedex.fenbedex.pages.verify.VerifyActivity

/**
 * Classe abstraite permetant la synchronisation simple des appareils (via TraceService ou AlarmJobService)
 */
abstract class DeviceSyncActivity : PermissionActivity() {

  /**
   * Booléen permettant a la classe fille de ne pas activer la réception de scan
   */
  private var receiverEnabled: Boolean = false
  /**
   * Booléen permettant a la classe fille de ne pas reprendre la synchronisation
   */
  private var resumeSyncEnabled: Boolean = false

  /**
   * Dialog de synchronisation d'un équipement (affiché lors de la réception d'un équipement)
   */
  private var dialog: NewDeviceDialog? = null
  /**
   * Dialog indiquant que la synchronisation avec un appareil doit être redémarrée
   */
  private var pendingReminderDialog: OneActionDialog? = null

  /**
   * Receives only the two actions added to the filter in onResume, and only between onResume and
   * onPause.
   */
  private val syncReceiver = object : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
      // Broadcasts that arrive while the activity is closing are dropped, so no dialog is attached
      // to a window that is going away.
      if (isFinishing) {
        return
      }
      if (intent.action == null) {
        // Aucune action -> lecture impossible
        return
      }
      if (intent.action == NotificationHelper.ACTION_SHOW_SYNC_NOTIFICATION) {
        // Un appel d'Alarm est arrivé -> regarder si une notification est requise
        val returnCode = intent.getIntExtra(NotificationHelper.ALARM_JOB_RESULT_CODE, -1)
        // Only result code 1000 leads to the reminder check; any other value, including the -1
        // default for a missing extra, is ignored.
        if (returnCode == 1000) {
          showSyncReminder()
        }
      } else if (intent.action == "TraceServiceImpl.UPDATE") {
        // Un appel de TraceService est arrivé -> c'est un BluetoothDevice -> regarder si il est connu
        val returnCode = intent.getIntExtra("result_code", -1)
        // Only result code 10 is read as carrying a scanned device; any other code ends handling.
        if (returnCode == 10) {

          val ld = dialog
          // While a pairing dialog is visible, later scans are dropped, so repeated advertisements
          // do not open a second dialog over the first.
          if (ld != null && ld.isShowing) {
            return
          }

          // A broadcast without a device under "data" is ignored.
          val bleDevice = intent.getParcelableExtra<BluetoothDevice?>("data") ?: return
          val extraData = bleDevice.name
          // The prefix is taken from the advertised name, and an empty prefix ends handling, so
          // unnamed or unmatched devices never reach the when below.
          val prefix = DeviceCodes.getPrefix(extraData)
          if (prefix.isEmpty()) {
            return
          }

          var device: DiabDevice

          // Both default to 0; icon stays 0 in the brand branches and is set in the icon branches,
          // and that difference later chooses which dialog is built.
          var actionDescription = 0

          var t: Brand? = null
          var icon = 0
          // Every branch builds a DiabDevice whose id is the full advertised name, not just the
          // prefix. Meter branches look up a Brand by id, and the other branches set a drawable
          // instead; a prefix with no branch returns.
          when (prefix) {
            // Contour -> ID: 4
            "Contour" -> {
              t = findProductById(4)
              actionDescription = R.string.please_select_your_blood_glucose_meter
              val type = AppState.DeviceType.blemeter
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }

            // FORA 6 CONNECT / DIAMOND MOBILE -> ID: 9
            "FORA 6 CONNECT", "DIAMOND MOBILE" -> {
              t = findProductById(9)
              actionDescription = R.string.please_select_your_blood_glucose_meter
              val type = AppState.DeviceType.blemeter
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }

            // CareSens -> ID: 10
            "CareSens" -> {
              t = findProductById(10)
              actionDescription = R.string.please_select_your_blood_glucose_meter
              val type = AppState.DeviceType.blemeter
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }

            // meter+ / Accu-Chek -> ID: 8
            "meter+", "Accu-Chek" -> {
              t = findProductById(8)
              actionDescription = R.string.please_select_your_blood_glucose_meter
              val type = AppState.DeviceType.blemeter
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }

            // Sure Sync157 / Extra Mobile -> ID: 17
            "Sure Sync157", "Extra Mobile" -> {
              t = findProductById(17)
              actionDescription = R.string.please_select_your_blood_glucose_meter
              val type = AppState.DeviceType.blemeter
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }
            // 2782 -> ID: 18
            "2782" -> {
              t = findProductById(18)
              actionDescription = R.string.please_select_your_blood_glucose_meter
              val type = AppState.DeviceType.blemeter
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }
            "CS04C", "CS04X", "CS04Y", "CS04Z" -> {
              icon = R.drawable.pairing_clipsulin_pump
              actionDescription = R.string.please_attach_this_device_to_a_product_before_using_it
              val type = AppState.DeviceType.clipsuline
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }
            "CS03C", "CS03X", "CS03Y", "CS03Z" -> {
              icon = R.drawable.pairing_clipsulin_cgm_2
              actionDescription = R.string.please_attach_this_device_to_a_product_before_using_it
              val type = AppState.DeviceType.clipsuline
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }

            "GNA1" -> {
              icon = R.drawable.pairing_gluconext_g5
              actionDescription = R.string.please_attach_this_device_to_a_product_before_using_it
              val type = AppState.DeviceType.gluconext
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }

            "GNI1" -> {
              icon = R.drawable.pairing_gluconext_g6
              actionDescription = R.string.please_attach_this_device_to_a_product_before_using_it
              val type = AppState.DeviceType.gluconext
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }

            // Digital Scale
            "Digital Scale" -> {
              icon = R.drawable.scale_nex35
              actionDescription = R.string.synchronization_is_successful_when_your_weight_measurement_appears_on_the_dashboard
              val type = AppState.DeviceType.scale
              device = DiabDevice()
              device.id = extraData
              device.type = type
            }

            else -> return
          }

          // Brand-based meters need their id in AppState highlights. If it is absent, no dialog
          // is shown. Device types with an icon never stop here.
          if (t == null && icon == 0) {
            return
          }

          // This overwrites the text chosen in the branch, but for scale and blemeter it sets the
          // same string, so the dialog text does not change; other types keep the branch value.
          if (device.type == AppState.DeviceType.scale) {
            actionDescription = R.string.synchronization_is_successful_when_your_weight_measurement_appears_on_the_dashboard
          } else if (device.type == AppState.DeviceType.blemeter) {
            actionDescription = R.string.please_select_your_blood_glucose_meter
          }


          // A val copy of the var is captured by the click listeners below.
          val finalDevice = device
          // A non-zero icon means a locally drawn device; otherwise the brand picture URL is
          // shown.
          if (icon != 0) {
            dialog = NewDeviceDialog(this@DeviceSyncActivity, actionDescription, icon, View.OnClickListener {
              if ((finalDevice.type == AppState.DeviceType.scale)) {
                // Pairing a scale needs an existing scale therapy group; with none, the click does
                // nothing.
                val weightList = AppState.getInstance().getTreatmentGroup(AppState.TherapyType.scale)
                if (weightList.isEmpty()) {
                  return@OnClickListener
                }
                // The scanned id is attached to the first product of the first scale group, and a
                // group with no products also makes the click a no-op.
                val weightDevice = weightList[0].productList.firstOrNull() ?: return@OnClickListener
                // Success needs no further step here, so the callback is empty; any error from the
                // request shows the generic error dialog.
                AddProductRequest(weightDevice.id, finalDevice.id!!, finalDevice.type!!, object : AddProductRequest.AddProductCallback {
                  override fun onProductAdded() {
                  }

                }, object : WebservicesManager.ErrorListener {
                  override fun onError(error: String?) {
                    DialogManager.getInstance().showGenericError()
                  }
                }).start()

              } else {
                // Other icon devices continue to brand selection, taking the device and the class
                // of the current foreground activity.
                startActivity(Intent(this@DeviceSyncActivity, ChooseBrandActivity::class.java)
                    .putExtra("device", finalDevice)
                    .putExtra("activity_class", App.getCurrentActivity().javaClass))
              }
            }, null)
          } else {
            // The brand is non-null here: icon is 0 in this branch, so the check above already
            // returned if no brand was found.
            val brand = t
            val u = brand!!.pictureUrl
            dialog = NewDeviceDialog(this@DeviceSyncActivity, actionDescription, u, View.OnClickListener {
              val i = Intent(this@DeviceSyncActivity, ChooseProductActivity::class.java)
                  .putExtra("device", finalDevice)
                  .putExtra("activity_class", App.getCurrentActivity().javaClass)
                  .putExtras(this@DeviceSyncActivity.intent)
                  .putExtra("brand", brand)
              startActivity(i)
            }, null)
          }
          // Both branches assign the dialog just above, so it is set at this point.
          dialog!!.showBounce()
        }
      }
    }
  }

  /**
   * Démarrage des jobs en arrière-plan permettant le passage d'appels dans le temps
   */
  protected fun startBackgroundJobs() {
    // Starting the jobs is left to BackgroundScheduler; this class only exposes it to subclasses.
    BackgroundScheduler.start()
  }

  /**
   * Arret des JobServices utilisé en arrière-plan
   */
  protected fun stopBackgroundJobs() {
    // Stopping likewise goes through BackgroundScheduler.
    BackgroundScheduler.stop()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Tous les écrans qui ne supportent pas la réception d'équipement + sync
    val className = javaClass.simpleName
    // The check matches simple names only, so any subclass whose simple name equals one of these
    // screens is excluded, whatever its package.
    val enabled = className != ChooseBrandActivity::class.java.simpleName
        && className != ChooseProductActivity::class.java.simpleName
        && className != ConfirmSynchronizeDeviceActivity::class.java.simpleName
        && className != LoginActivity::class.java.simpleName
        && className != AcceptCGUActivity::class.java.simpleName
        && className != VerifyActivity::class.java.simpleName
        && className != CreateAccountPart1Activity::class.java.simpleName
        && className != CreateAccountPart2Activity::class.java.simpleName
        && className != SplashScreenActivity::class.java.simpleName
    // Both flags come from the same value and are fixed for the activity's lifetime, so register
    // and unregister always happen together.
    receiverEnabled = enabled
    resumeSyncEnabled = enabled
  }

  override fun onPause() {
    super.onPause()

    // This is the same flag that guarded registration in onResume, so unregistering only happens
    // after a matching register.
    if (receiverEnabled) {
      // Suppression des écouteurs sur le UPDATE des Services de Sync
      LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver)
    }
  }

  override fun onResume() {
    super.onResume()

    if (receiverEnabled) {
      // Ecouteurs des Services de Sync UPDATE
      val filter = IntentFilter()
      filter.addAction("TraceServiceImpl.UPDATE")
      filter.addAction(NotificationHelper.ACTION_SHOW_SYNC_NOTIFICATION)
      LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter)
    }

    // The reminder is checked on every resume, not only when an alarm broadcast arrives.
    if (resumeSyncEnabled) {
      showSyncReminder()
    }
  }

  /**
   * Affiche une dialog permettant de réactiver la synchronisation
   */
  private fun showSyncReminder() {
    // Only one reminder can exist at a time; the field is cleared only by its button, so until it
    // is tapped later calls return here.
    if (pendingReminderDialog != null) {
      return
    }

    val deviceLastSynchro: Long = AppState.getInstance().getSyncTime(this)
    // A stored sync time of 0 ends the check with no reminder.
    if (deviceLastSynchro == 0L) {
      return
    }

    // The threshold is 48 hours in milliseconds (1000 × 60 × 60 × 48 = 172,800,000). For example,
    // with a last sync at T, the dialog appears once the current time reaches T + 172,800,000.
    if (deviceLastSynchro + (1000 * 60 * 60 * 48) <= System.currentTimeMillis()) {
      pendingReminderDialog = OneActionDialog(this, getString(R.string.app_name), getString(R.string.your_lookbook_needs_to_sync_with_your_clipsulin), getString(R.string.ok), View.OnClickListener {
        val deviceId = AppState.getInstance().getSyncDeviceId(App.getInstance().appContext)

        // The sync is restarted only when a device id is stored: the sync time is reset to now,
        // which holds off the next reminder for 48 hours, the alarm is scheduled again and the
        // pending notification is cancelled.
        if (!TextUtils.isEmpty(deviceId)) {
          AppState.getInstance().setSyncTime(App.getInstance().appContext, System.currentTimeMillis())
          AlarmScheduler.scheduleAlarm(App.getInstance().appContext, getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler, deviceId)
          NotificationHelper(applicationContext).cancel(AlarmScheduler.ALARM_JOB_ID)
        }
        // Clearing the field lets a later resume or alarm show the reminder again.
        pendingReminderDialog = null
      })
      pendingReminderDialog!!.show()
    }
  }

  /**
   * Trouver une marque a partir de son ID
   *
   * @param brandId
   * L'ID que l'on souhaite rechercher
   *
   * @return la marque s'il existe ou null si la marque n'existe pas
   */
  private fun findProductById(brandId: Int): Brand? {
    // Linear scan of the highlights list; the first brand whose id matches is returned, and null
    // is returned when none matches or the list is empty.
    for (h in AppState.getInstance().highlights) {
      if (brandId == h.id) {
        return h
      }
    }
    return null
  }
}
