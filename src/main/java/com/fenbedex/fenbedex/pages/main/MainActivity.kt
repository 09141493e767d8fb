/*
 * Hosts the app's five main tabs, keeps their message badges up to date, and pulls pump log data
 * off a USB mass-storage device to upload it as records. The tabs are fragments from the layout
 * that are switched by hiding one and showing another, with currentFragment tracking the visible
 * one. The activity observes StatusHub and MessageHub through update() to refresh badges and post
 * notifications. The USB path runs through usbReceiver or onCreate, then initUsbDevices, the
 * permission grant, startDataExport, a confirm dialog and CopyTask. CopyTask parses the copied
 * file with IBF, keeps entries that isNewRecord accepts and sends them as an AddRecordsRequest.
 * massStorageDevices, currentDeviceIndex, fileSystem and myUsbFiles carry state between these
 * steps, so each step needs the earlier ones to have run.
 */
package com.fenbedex.fenbedex.pages.main

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.api.request.AddRecordsRequest
import com.fenbedex.fenbedex.api.request.UpdatePushTokenRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager
import com.fenbedex.fenbedex.app.App
import com.fenbedex.fenbedex.app.AppUtils
import com.fenbedex.fenbedex.background.BackgroundScheduler
import com.fenbedex.fenbedex.messaging.Message2
import com.fenbedex.fenbedex.manager.AnalyticsManager
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.manager.DialogManager
import com.fenbedex.fenbedex.models.datas.DiabRecord
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate
import com.fenbedex.fenbedex.monogram.LocationPermissions
import com.fenbedex.fenbedex.monogram.LocationUtils
import com.fenbedex.fenbedex.monogram.NotificationHelper
import com.fenbedex.fenbedex.observers.MessageHub
import com.fenbedex.fenbedex.observers.StatusHub
import com.fenbedex.fenbedex.pages.main.account.AccountFragment
import com.fenbedex.fenbedex.pages.main.account.conversations.ConversationsActivity
import com.fenbedex.fenbedex.pages.main.clubs.ClubsFragment
import com.fenbedex.fenbedex.pages.main.dashboard.DashboardFragment
import com.fenbedex.fenbedex.pages.main.record.RecordFragment
import com.fenbedex.fenbedex.pages.main.social.SocialFragment
import com.fenbedex.fenbedex.pages.main.usb.FileSystemDetector
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity
import com.fenbedex.fenbedex.services.GoogleDataService
import com.fenbedex.fenbedex.views.base.GoogleFitActivity
import com.fenbedex.fenbedex.views.base.PermissionActivity
import com.github.dravotor.IBF
import com.github.dravotor.logrecord.BasalLogRecordDetails
import com.github.dravotor.logrecord.BolusLogRecordDetails
import com.github.dravotor.logrecord.LogRecordVisitor
import com.github.mjdev.libaums.UsbMassStorageDevice
import com.github.mjdev.libaums.fs.FileSystem
import com.github.mjdev.libaums.fs.FileSystemFactory
import com.github.mjdev.libaums.fs.UsbFile
import com.github.mjdev.libaums.fs.UsbFileInputStream
import com.github.mjdev.libaums.partition.Partition
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import io.intercom.android.sdk.Intercom
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.time.ZoneId
import java.util.Date
import java.util.Observable
import java.util.Observer

class MainActivity : GoogleFitActivity(), AccountFragment.LogoutListener, Observer {

    private lateinit var fragmentDashboard : Fragment
    private lateinit var fragmentSocial : SocialFragment
    private lateinit var fragmentRecord : Fragment
    private lateinit var fragmentClubs : Fragment
    private lateinit var fragmentAccount : Fragment
    private lateinit var tabbar: BottomNavigationView
    /**
     * Holds the fragment that is shown now. The tab listener and onBackPressed hide it before
     * showing another, so it must never be null once setupContent has run.
     */
    private var currentFragment : Fragment? = null
    /**
     * Badge dot over the tab bar. It is shown when there are unread notes or a message from
     * another profile arrives.
     */
    private var badgeView: View? = null
    private lateinit var addRecordBtn : BottomNavigationItemView
    /**
     * Id of the signed-in profile, used by update() to ignore MessageHub messages this user sent.
     */
    private var ownProfileId: Int = 0

    @SuppressLint("RestrictedApi", "UseCompatLoadingForDrawables")
    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)

        setContentView(R.layout.activity_main)

        // Records older than this time are never uploaded from USB data; isNewRecord compares each
        // log entry's Date.time against it.
        cutoffTime = AppState
            .getInstance()
                .getFirstUpdateDate(App.getInstance().getContext())

        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE)

        // dataLoaded is in the companion object, so it outlives this instance. onDestroy sets it
        // to true, and showMessageNotification reads it to choose where a tapped notification
        // leads.
        dataLoaded = false

        // The push token is only fetched when Google Play services is usable. Otherwise the Play
        // services error dialog is shown with request code 1.
        val playAvailability = GoogleApiAvailability.getInstance()
        val status = playAvailability.isGooglePlayServicesAvailable(this)
        if (status == ConnectionResult.SUCCESS) {
            val instanceId = FirebaseInstanceId.getInstance()
            instanceId
                    .instanceId
                .addOnSuccessListener(this, InstanceIdSuccessListener)
        } else {
            playAvailability.getErrorDialog(this, status, 1)!!.show()
        }

        // The five fragments come from the layout rather than being created here, so these ids and
        // casts must match activity_main.
        fragmentDashboard = supportFragmentManager.findFragmentById(R.id.fragmentDashboard) as DashboardFragment
        fragmentSocial = supportFragmentManager.findFragmentById(R.id.fragmentSocial) as SocialFragment
        fragmentRecord = supportFragmentManager.findFragmentById(R.id.fragmentRecord) as RecordFragment
        fragmentClubs = supportFragmentManager.findFragmentById(R.id.fragmentClubs) as ClubsFragment
        fragmentAccount = supportFragmentManager.findFragmentById(R.id.fragmentAccount) as AccountFragment

        currentFragment = fragmentDashboard

        // All fragments except the dashboard start hidden, which matches currentFragment being set
        // to the dashboard above.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(fragmentSocial)
        transaction.hide(fragmentRecord)
        transaction.hide(fragmentClubs)
        transaction.hide(fragmentAccount)
        transaction.commit()

        tabbar = findViewById(R.id.tabbar)!!

        // The record tab item gets its own blue colour and solid icon so it stands out from the
        // other items. These item-level setters are why RestrictedApi is suppressed.
        addRecordBtn = tabbar.findViewById(R.id.menuRecord)!!

        addRecordBtn.setTextColor(ColorStateList.valueOf(getColor(R.color.blue)))

        addRecordBtn.setIconTintList(ColorStateList.valueOf(getColor(R.color.blue)))

        addRecordBtn.setIcon(getDrawable(R.drawable.ic_addarecord_solid))

        // Each tab switch passes the old currentFragment through hide() and the new one through show()
        // in a single transaction. Returning true keeps the tapped item selected.
        tabbar.setOnNavigationItemSelectedListener { menuItem ->
            val transaction2 = supportFragmentManager.beginTransaction()
            transaction2.hide(currentFragment!!)
            when (menuItem.itemId) {
                R.id.menuAccount -> {
                    currentFragment = fragmentAccount
                }
                R.id.menuClubs -> {
                    currentFragment = fragmentClubs
                }
                R.id.menuDashboard -> {
                    currentFragment = fragmentDashboard
                }
                R.id.menuSocial -> {
                    currentFragment = fragmentSocial
                    // show() does not move a fragment through its lifecycle. Social and record are
                    // refreshed by calling onResume directly each time their tab is chosen.
                    fragmentSocial.onResume()
                }
                R.id.menuRecord -> {
                    currentFragment = fragmentRecord
                    fragmentRecord.onResume()
                }
            }
            transaction2.show(currentFragment!!)
            transaction2.commit()
            true
        }

        // Marks the dashboard item as selected so the bar agrees with currentFragment.
        tabbar.selectedItemId = R.id.menuDashboard

        badgeView = findViewById(R.id.badge)
        // Runs after layout, when tabbar.width is known. The badge is placed over the item at
        // index 4, just right of its icon centre. For example, a width of 1080 with 5 items gives
        // itemWidth 216, and an icon size of 72 gives translationX = 864 + 108 + 36 = 1008.
        badgeView?.post {
            val itemWidth = tabbar.width.toFloat() / tabbar.maxItemCount
            badgeView!!.translationX = 4 * itemWidth + itemWidth / 2 + tabbar.itemIconSize / 2f
            badgeView!!.translationY = AppUtils.dpToPx(3.0f, applicationContext).toFloat()
        }

        val navMenu = tabbar.menu
        val state = AppState.getInstance()

        // With social features off, both the social and the clubs tabs are hidden.
        if (!state.primaryConfig.settings.isSocialEnabled) {
            val social = navMenu.findItem(R.id.menuSocial)
            social.isVisible = false
            val clubs = navMenu.findItem(R.id.menuClubs)
            clubs.isVisible = false
        }

        val profile = AppState.getInstance().primaryConfig.profile
        ownProfileId = profile.id

        // subscribeAndNotify also delivers the current notes at once, so the badges are set before
        // any change arrives.
        StatusHub.getInstance().subscribeAndNotify(this, AppState.getInstance().notes)
        // MessageHub is reset before this activity registers, so the new instance starts with a
        // fresh hub.
        MessageHub.reset()
        MessageHub.getInstance().addObserver(this)

        // Schedule background jobs
        BackgroundScheduler.schedule(this)

        // Handles the outcome of permission dialogs shown by the base class. A blocked permission
        // triggers prompts for Bluetooth or GPS, and startBackgroundJobs is then called in either
        // case.
        callback = object : PermissionActivity.PermissionDialogCallback {
            // Checks only the GPS provider, unlike onResume, which asks LocationUtils.
            private fun isGpsEnabled(context: Context): Boolean {
                val locationManager = context.getSystemService(Context.LOCATION_SERVICE)
                        as LocationManager
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            }

            override fun onPermissionConfirmed() {
                // Nothing to do here
            }

            override fun onPermissionBlocked() {
                val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
                if (defaultAdapter.isEnabled) {
                    // Bluetooth is enabled, verify if location is enabled
                    if (!isGpsEnabled(this@MainActivity)) {
                        val message = getString(R.string.st_main_enabledGps_dialog_body)
                        val yesClick = DialogInterface.OnClickListener { _, _ ->
                            val callGPSSettingIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivity(callGPSSettingIntent)
                        }
                        showConfirmDialog(message, yesClick, null)
                    }
                } else {
                    // Bluetooth is disabled
                    val message = getString(R.string.please_enable_bluetooth_in_your_settings)
                    val yesClick = DialogInterface.OnClickListener { _, _ ->
                        val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        startActivity(enableBluetoothIntent)
                    }
                    showConfirmDialog(message, yesClick, null)
                }

                startBackgroundJobs()
            }
        }

        // A launch carrying this extra, as built by showMessageNotification, opens the
        // conversations screen straight away.
        if (intent.hasExtra("showConversationMessage")) {
            startActivity(Intent(this, ConversationsActivity::class.java))
        }
    }

    /**
     * On action 0 with success, Fit access is checked. On action 3 with success, the data service
     * starts. Any other action or a failed result is ignored.
     */
    override fun onFitReady() {
        setResultCallback(object : GoogleFitActivity.FitResultCallback {
            override fun onFitResult(action: Int, result: Boolean) {
                when (action) {
                    0 -> {
                        if (result) {
                            checkFitAccess()
                        }
                    }
                    3 -> {
                        if (result) {
                            startDataService()
                        }
                    }
                }
            }
        })
    }

    /**
     * Sends the Firebase instance token to the backend. The two null arguments and start(false)
     * are passed as they stand.
     */
    private object InstanceIdSuccessListener : OnSuccessListener<InstanceIdResult> {
        override fun onSuccess(instanceIdResult: InstanceIdResult) {
            val updatePushToken = UpdatePushTokenRequest(instanceIdResult.token, null, null)
            updatePushToken.start(false)
        }
    }

    override fun onLogoutRequested() {
        signOut()
    }

    override fun onBackPressed() {
        // On the dashboard, back navigation is handed to the dashboard's own goBack. It never
        // leaves the activity from here.
        if(currentFragment is DashboardFragment){
            val fragment = fragmentDashboard as DashboardFragment
            fragment.goBack()
            return
        }
        // From any other tab, back returns to the dashboard and selects its item, instead of
        // closing the activity.
        val transaction2 = supportFragmentManager.beginTransaction()
        transaction2.hide(currentFragment!!)
        currentFragment = fragmentDashboard
        transaction2.show(fragmentDashboard)
        transaction2.commit()
        tabbar.selectedItemId = R.id.menuDashboard
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The prompt appears only when neither fine nor coarse location is granted. Confirming
        // asks for LOCATION_PERMISSIONS with the same explanation text.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            val title = getString(R.string.information)
            val description = getString(R.string.st_permissions_location)
            val confirm = getString(R.string.confirm)
            val cancel = getString(R.string.cancel)
            DialogManager.getInstance().showTwoButtonDialog(title, description, confirm,
                    object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val explanation = getString(R.string.st_permissions_location)
                    this@MainActivity.requestPermissionsWithExplanation(explanation,
                            LocationPermissions.LOCATION_PERMISSIONS)
                }
            }, cancel, null)
        }

        val context = applicationContext
        // The custom action is the one used by the PendingIntent in initUsbDevices, so USB
        // permission results come back to usbReceiver.
        val filter = IntentFilter("com.fenbedex.fenbedex.USB_PERMISSION")
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)

        registerReceiver(usbReceiver, filter)
        // Looks at devices that were already plugged in before the receiver could see an attach
        // event.
        initUsbDevices()
    }

    override fun onDestroy() {
        super.onDestroy()

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That case is swallowed here.
        try {
            unregisterReceiver(usbReceiver)
        } catch (ignored: IllegalArgumentException) {}

        // Only closes a device when initUsbDevices found one. An index of -1 or an empty array
        // means there is nothing open.
        if (!(currentDeviceIndex == -1 || massStorageDevices.size == 0)) {
            Log.d(TAG, "Closing device")
            massStorageDevices[currentDeviceIndex].close()
        }
        // Marks that this activity has been torn down, so later notifications go through
        // SplashScreenActivity instead of opening conversations directly.
        dataLoaded = true
        StatusHub.getInstance().deleteObserver(this)
        MessageHub.getInstance().deleteObserver(this)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Request code 0 is used by startDataExport for the storage permissions. Granting the
            // first one re-enters startDataExport.
            0 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDataExport()
                }
            }
            // Request code 10 turns on Google Fit. It stops the prompt from showing again, signs
            // in, starts the data service and logs an analytics event.
            10 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppState
                        .getInstance()
                            .setShowGoogleFitPromptMessage(applicationContext, false)
                    signIn()
                    startDataService()
                    AnalyticsManager.getInstance().trackEvent("accountScreen:on:fit")
                }
            }
            else -> {
                // Any other result restarts background jobs, but only when Bluetooth and location
                // are both on.
                val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
                if (defaultAdapter.isEnabled && LocationUtils.isLocationEnabled(this)) {
                    startBackgroundJobs()
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onResume() {
        super.onResume()
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager
        // Without a connected network, only the retry dialog is shown and the rest of onResume is
        // skipped, including the Bluetooth checks and background jobs.
        if (connectivityManager.activeNetworkInfo == null || !connectivityManager.activeNetworkInfo!!.isAvailable ||
                !connectivityManager.activeNetworkInfo!!.isConnected) {
            val title = getString(R.string.oooooops)
            val msg = getString(R.string.an_error_occured_please_check_your_internet_connection_and_try_again)
            val btn = getString(R.string.ok)
            DialogManager.getInstance().showDialog(title, msg, btn, ConnectionRetryListener)
            return
        }

        // Reconnects the webservice socket if one exists and has dropped.
        if (WebservicesManager.obtain() != null) {
            val pump = WebservicesManager.obtain().socket
            if (pump != null && !pump.connected()) {
                pump.connect()
            }
        }

        // With Bluetooth on, location must also be on, otherwise the user is sent to the location
        // settings. With Bluetooth off, the user is asked to enable it.
        val defaultAdapter = BluetoothAdapter.getDefaultAdapter()
        if (defaultAdapter.isEnabled) {
            if (!LocationUtils.isLocationEnabled(this)) {
                // Location is disabled. Inform the user
                val message = getString(R.string.st_main_enabledGps_dialog_body)
                val yesClick = DialogInterface.OnClickListener { _, _ ->
                    val callGPSSettingIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(callGPSSettingIntent)
                }

                showConfirmDialog(message, yesClick, null)
            }
        } else {
            // Bluetooth is disabled
            val message = getString(R.string.please_enable_bluetooth_in_your_settings)
            val yesClick = DialogInterface.OnClickListener { _, _ ->
                val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivity(enableBluetoothIntent)
            }

            showConfirmDialog(message, yesClick, null)
        }

        // Background jobs start on resume only when both location permissions are granted and
        // Bluetooth and location are enabled.
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) && BluetoothAdapter.getDefaultAdapter().isEnabled
                && LocationUtils.isLocationEnabled(this)) {
            startBackgroundJobs()
        }
    }

    /**
     * The OK button of the no-network dialog only retries the socket connection. It does not run
     * the rest of onResume.
     */
    private object ConnectionRetryListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (WebservicesManager.obtain() != null) {
                val pump = WebservicesManager.obtain().socket
                if (pump != null && !pump.connected()) {
                    pump.connect()
                }
            }
        }
    }

    /**
     * Lets fragments switch the bar back to the dashboard tab.
     */
    fun selectDashboardTab(){
        tabbar.selectedItemId = R.id.menuDashboard
    }

    /** Called by AccountFragment on logout: the background jobs stop with the session. */
    fun clearSession() = stopBackgroundJobs()

    /**
     * Set by initUsbDevices, which onCreate calls before anything reads it. It may be empty.
     */
    lateinit var massStorageDevices: Array<UsbMassStorageDevice>
    private var fileSystem: FileSystem? = null
    private lateinit var myUsbFiles: Array<UsbFile>
    /**
     * Index into massStorageDevices of the device in use, or -1 when none was found.
     * initUsbDevices only ever sets it to 0 or -1.
     */
    private var currentDeviceIndex = -1

    /**
     * Handles three broadcasts. A USB permission result starts the export when it was granted, an
     * attach re-scans devices, and a detach closes the device in use and re-scans.
     */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.fenbedex.fenbedex.USB_PERMISSION" == action) {
                val usbDevice = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) &&
                        usbDevice != null) {
                    startDataExport()
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action) {
                // Broadcasts without a device extra are ignored before re-scanning.
                val device = intent.
                        getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                Log.d(TAG, "USB device attached")
                if (device == null) return
                initUsbDevices()
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                val device = intent.
                        getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                Log.d(TAG, "USB device detached")
                if (device == null) return
                // The device that was in use is passed through close() before the list is rebuilt, as
                // onDestroy does.
                if (currentDeviceIndex != -1) massStorageDevices[currentDeviceIndex].close()
                initUsbDevices()
            }
        }
    }

    /**
     * Epoch milliseconds; 0 until setupContent loads it from AppState.
     */
    private var cutoffTime = 0L

    /**
     * Pairs the USB file to read with the local file it is copied into; CopyTask reads both
     * non-null.
     */
    private class CopyTarget {
        var device: UsbFile? = null
        var file: File? = null
    }

    /**
     * Copies one USB file to local storage on a background thread behind a progress dialog, then
     * parses and uploads it on the main thread. Its init block builds the dialog, so the instance
     * must be created on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class CopyTask : AsyncTask<CopyTarget, Int, Void>() {
        private var job: CopyTarget? = null
        private var copyFailed = false
        /**
         * Not cancelable, so the dialog stays up until onPostExecute dismisses it.
         */
        private val dialogProgress = Dialog(this@MainActivity)
        private val progressBar: ProgressBar

        override fun onPreExecute() {
            this.dialogProgress.show()
            this.progressBar.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg params: CopyTarget): Void? {
            val startTime = System.currentTimeMillis()
            this.job = params[0]

            try {
                // Reads in blocks of the file system's chunk size. That size is why
                // startDataExport must have set fileSystem before this runs. Both streams are
                // closed by use even when reading fails.
                BufferedOutputStream(
                        FileOutputStream(this.job!!.file!!)).use { target ->
                UsbFileInputStream(this.job!!.device!!).use { source ->
                val buffer =
                        ByteArray(fileSystem!!.chunkSize)
                var offset: Long = 0
                var readCount: Int
                Log.d(TAG, "Copy file with length: " + this.job!!.device!!.length)
                while (source.read(buffer).also 
                                { readCount = it } != -1) {
                    target.write(buffer, 0, readCount)
                    offset += readCount.toLong()

                    var cpp = offset.toInt()

                    // ProgressBar takes Int values, so files longer than Int.MAX_VALUE report
                    // progress in KiB. For example, a 3 GiB file gives a max of 3145728, and 1 MiB
                    // copied reports 1024. onProgressUpdate applies the same scaling to the max.
                    if (this.job!!.device!!.length > Int.MAX_VALUE) {
                        cpp = (offset / 1024).toInt()
                    }
                    publishProgress(cpp)
                }

                }
                }
            } catch (e: IOException) {
                // A failed copy makes onPostExecute stop after closing the dialog, so a partial
                // file is never parsed.
                copyFailed = true
                Log.e(TAG, "error copying!", e)
            }
            Log.d(TAG, "copy time: " + (System.currentTimeMillis() - startTime))
            return null
        }

        override fun onPostExecute(v: Void?) {
            progressBar.visibility = View.GONE
            dialogProgress.dismiss()
            // From here on, parsing runs on the main thread after the dialog is gone.
            if (copyFailed) return

            val record = File(this.job!!.file!!.absolutePath)
            var input: FileInputStream? = null

            try {
                input = FileInputStream(record)
                val ibf = IBF(input)
                val recordsToCreate = ArrayList<DiabRecordToCreate>()
                // Below Android 8.0 only a toast is shown. Both visitors then skip every entry, so
                // nothing is uploaded.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Toast.makeText(this@MainActivity, "Upload data need Android OS 8.0"
                            , Toast.LENGTH_LONG).show()
                }

                // Each log entry is routed by its type. Basal entries fill basalRate and bolus
                // entries fill the fast insulin amount. Other visitor methods of LogRecordVisitor
                // are not overridden here.
                for(logRecord in ibf.logRecords()) {
                    logRecord.accept(object : LogRecordVisitor {
                        override fun visit(details: BasalLogRecordDetails) {
                            val recordToCreate = DiabRecordToCreate()
                            Log.d(TAG, "DATA Basal:  date : "
                                    + Date.from(logRecord.timestamp()
                                                .atZone(ZoneId.systemDefault())
                                            .toInstant()).toString()
                                    + "value:" + details.units().units.toDouble().toFloat())
                            // The timestamp is read as local time in the device's default zone and
                            // turned into a Date.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                logRecord.timestamp()
                                val date =
                                        Date.
                                                from(logRecord.timestamp()
                                                        .atZone(ZoneId.systemDefault())
                                                        .toInstant())
                                val diabRecords = AppState.getInstance().diabRecords
                                // Entries before cutoffTime, or at exactly the same time as an
                                // existing record, are dropped.
                                if (isNewRecord(date, diabRecords)) {
                                    recordToCreate.date =
                                            Date.
                                                    from(logRecord.timestamp()
                                                            .atZone(ZoneId.systemDefault())
                                                            .toInstant())
                                    recordToCreate.basalRate = details.units().units.toDouble().toFloat()
                                    // Every record built from USB data gets the same
                                    // productPumpId.
                                    recordToCreate.productPumpId = 96
                                    recordToCreate.resetMemo()
                                    recordsToCreate.add(recordToCreate)
                                }
                            }
                        }

                        // Same filtering as the basal branch, but the units go into the fast
                        // insulin field instead of the basal rate.
                        override fun visit(details: BolusLogRecordDetails) {
                            val recordToCreate = DiabRecordToCreate()
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val date =
                                        Date.from(logRecord.timestamp()
                                                .atZone(ZoneId.systemDefault())
                                                .toInstant())
                                val diabRecords = AppState.getInstance().diabRecords
                                if (isNewRecord(date, diabRecords)) {
                                    recordToCreate.date =
                                            Date.
                                                    from(logRecord.timestamp()
                                                            .atZone(ZoneId.systemDefault())
                                                            .toInstant())
                                    recordToCreate.setFastInsulin(details.units().units.toDouble().toFloat())
                                    recordToCreate.productPumpId = 96
                                    recordToCreate.resetMemo()
                                    recordsToCreate.add(recordToCreate)
                                }
                            }
                        }
                    })
                }
                // Nothing is sent when no entry passed the filters. Otherwise a single
                // AddRecordsRequest is built for all of them, with listeners for success and
                // failure.
                if (!recordsToCreate.isEmpty()) {
                    val done = UploadDoneListener()
                    val error = UploadErrorListener()
                    AddRecordsRequest(recordsToCreate, done, error)
                }
            } catch (e: IOException) {
                Log.e(TAG, "error reading!", e)
            } finally {
                try {
                    input?.close()
                } catch (ignored: IOException) {}
            }
        }

        /**
         * Removes the current DialogManager dialog once the records are added.
         */
        inner class UploadDoneListener : AddRecordsRequest.AddCallback {
            override fun onDone() {
                DialogManager.getInstance().fadeOutAndDismiss()
            }
        }

        /**
         * Shows the generic error dialog; the reason text is not displayed.
         */
        inner class UploadErrorListener : WebservicesManager.ErrorListener {
            override fun onError(reason: String) {
                DialogManager.getInstance().showError()
            }
        }

        /**
         * Recomputes the max on every update from the source length, so the bar's scale matches
         * the units doInBackground reports.
         */
        override fun onProgressUpdate(vararg values: Int?) {
            var maxLength = job!!.device!!.length.toInt()
            if (job!!.device!!.length > Int.MAX_VALUE) {
                maxLength = (job!!.device!!.length / 1024).toInt()
            }
            progressBar.max = maxLength
            progressBar.progress = values[0]!!
        }

        /**
         * Runs before onPreExecute; progressBar must be found here because it is a val read by
         * every later callback.
         */
        init {
            dialogProgress.setContentView(R.layout.dialog_progress_bar)
            dialogProgress.setCancelable(false)
            progressBar = dialogProgress.findViewById(R.id.progress_bar_omnipod)!!
        }
    }

    /**
     * Decides whether a log entry should become a new record. It returns false for anything before
     * cutoffTime and for an exact time match with an existing record's display date. For example,
     * with cutoffTime at 1000 ms, an entry at 999 ms is rejected without scanning the list.
     */
    private fun isNewRecord(date: Date, list: ArrayList<DiabRecord>): Boolean {
        if (date.time < cutoffTime) {
            return false
        }
        // Linear scan, so each entry costs one pass over all records in AppState. Records without
        // a display date never count as a match.
        for (diabRecord in list) {
            val recordDate = diabRecord.getDisplayDate()
            if (recordDate != null && recordDate.compareTo(date) == 0) {
                return false
            }
        }
        return true
    }

    /**
     * Observer callback for both hubs. StatusHub changes recompute the badges from the notes in
     * AppState, and MessageHub messages from other profiles force all badges on and post a
     * notification.
     */
    override fun update(observable: Observable, o: Any?) {
        if (observable is StatusHub) {
            val notes = AppState
                .getInstance()
                    .notes
            var hasNewNotes = false
            // The badges show only if at least one note is marked as a new message.
            for (note in notes) {
                if (note.isNewMessage) {
                    hasNewNotes = true
                    break
                }
            }
            // The message layouts are shown whenever any notes exist, even if none are new. They
            // are never hidden again here.
            if (notes.size > 0) {
                val dashboard = this.fragmentDashboard as DashboardFragment
                dashboard.showMessageLayout()
                val account = fragmentAccount as AccountFragment
                account.showMessagesLayout()
            }
            val account = fragmentAccount as AccountFragment
            account.setBadgeVisibility(if (hasNewNotes) View.VISIBLE else View.INVISIBLE)
            val dashboard = fragmentDashboard as DashboardFragment
            dashboard.setMessageIcon(if (hasNewNotes) View.VISIBLE else View.INVISIBLE)
            badgeView!!.visibility = if (hasNewNotes) View.VISIBLE else View.INVISIBLE
        } else if (observable is MessageHub) {
            // The payload is expected to be a Message2. Messages whose sender is this profile
            // change nothing.
            val profileId = (o as Message2).sender.id
            if (ownProfileId == profileId) {
                return
            }
            val account = fragmentAccount as AccountFragment
            account.showMessagesLayout()
            val accountBadge = fragmentAccount as AccountFragment
            accountBadge.setBadgeVisibility(View.VISIBLE)
            val dashboard = fragmentDashboard as DashboardFragment
            dashboard.showMessageLayout()
            val dashboardMessage = fragmentDashboard as DashboardFragment
            dashboardMessage.setMessageIcon(View.VISIBLE)
            badgeView!!.visibility = View.VISIBLE
            showMessageNotification()
        }
    }

    /**
     * Rebuilds the device list and always picks the first device. If the launching intent already
     * carries a USB device this app may use, the export starts at once. Otherwise permission is
     * requested for the first device, and the answer arrives as the custom broadcast in
     * usbReceiver.
     */
    private fun initUsbDevices() {
        val manager = getSystemService(Context.USB_SERVICE) as UsbManager

        massStorageDevices =
                UsbMassStorageDevice
                        .getMassStorageDevices(this)
        if (massStorageDevices.isEmpty()) {
            Log.w(TAG, "no device found!")
            currentDeviceIndex = -1
            return
        }

        // we always use the first device of the mass storage devices
        currentDeviceIndex = 0
        // Reads the device extra from the activity's own launch intent, not from a broadcast.
        val usbDevice = intent.
                getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
        if (usbDevice != null && manager.hasPermission(usbDevice)) {
            this.startDataExport()
        } else {
            // Request code 0 with an explicit action; the action must match the IntentFilter
            // registered in onCreate.
            val pendingIntent = PendingIntent.
                    getBroadcast(this,
                            0,
                            Intent("com.fenbedex.fenbedex.USB_PERMISSION"),
                            0)
            manager.
                    requestPermission(
                            massStorageDevices[currentDeviceIndex].usbDevice,
                            pendingIntent)
        }
    }

    /**
     * Needs storage permission before it touches the device. When write permission is missing it
     * only asks for it, with request code 0, and onRequestPermissionsResult calls this method
     * again once the permission is granted. Write permission is also required before the device is
     * opened and the confirm dialog appears.
     */
    private fun startDataExport() {

        // Read access is requested only when no rationale would be shown. This request does not
        // stop the method.
        if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                    0)
        }

        // No request is made when a rationale should be shown, so the export silently does nothing
        // in that case.
        if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        0)
            }
        } else {

        val rootDirectory: UsbFile

        // Opens the chosen device, takes its first partition's file system and lists the root
        // directory. An IOException is logged and ends the export.
        try
        {
            massStorageDevices[currentDeviceIndex].init()

            val currentFs = massStorageDevices[currentDeviceIndex].partitions[0] as Partition
            fileSystem = currentFs.fileSystem
            rootDirectory = fileSystem!!.rootDirectory

            myUsbFiles = rootDirectory.listFiles()

        } catch (e: IOException) {
            Log.e(TAG, "error setting up device", e)
            return
        }

        val title = getString(R.string.information)
        val description = getString(R.string.extract_data)
        val confirm = getString(R.string.confirm)
        val cancel = getString(R.string.cancel)
        // The copy starts only after the user confirms; cancel does nothing.
        DialogManager.getInstance().showTwoButtonDialog(title, description, confirm,
            object : View.OnClickListener {
        override fun onClick(v: View?) {
        try {
            Log.d("yolo", "Positive")

            val job = CopyTarget()
            // Only the first entry of the root listing is copied.
            job.device = myUsbFiles[0]

            // The copy goes into myData/cache under external storage, which is why write
            // permission is checked above.
            val rootPath = Environment.getExternalStorageDirectory().absolutePath
            val copyFileDirectoryFullPath = "$rootPath/myData/cache"
            val copyFileDirectory = File(copyFileDirectoryFullPath)
            copyFileDirectory.mkdirs()
            copyFileDirectory.createNewFile()

            // Splits the USB file name at the first dot to build a temp file name. For example,
            // "log.ibf" gives prefix "log" and suffix ".ibf". A name with no dot or a leading dot
            // keeps the whole name as the prefix and uses an empty suffix.
            var fileSepIndex = myUsbFiles[0].name.indexOf(".")

            if (fileSepIndex <= 0) {
                fileSepIndex = myUsbFiles[0].name.length
            }

            var myUsbFilePrex = myUsbFiles[0].name.substring(0, fileSepIndex)

        // Pad with additional chars if necessary
            if (myUsbFilePrex.length < 3) {
                // File.createTempFile needs a prefix of at least three characters. A name like
                // "ab" becomes "abpad".
                myUsbFilePrex += "pad"
            }

            val myUsbFileSuff = myUsbFiles[0].name.substring(fileSepIndex)
            job.file =
            File.
            createTempFile(myUsbFilePrex,
                    myUsbFileSuff,
                    copyFileDirectory)

            // Any exception while preparing the target is logged, and no copy runs.
            CopyTask().execute(job)
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
            e.printStackTrace()
        }

      }
         }
                , cancel, null)
        }
    }

    companion object {
        private val TAG = MainActivity::class.java.simpleName
        private var dataLoaded = false

        /**
         * Registers the custom file system detector once, when the class loads. This happens
         * before startDataExport reads any partition's fileSystem.
         */
        init {
            FileSystemFactory
                    .registerFileSystem(FileSystemDetector())
        }
    }

    /**
     * Posts a notification for a new message. If this activity was destroyed, the tap restarts the
     * app at SplashScreenActivity with the conversation extra and a cleared task. Otherwise it
     * opens ConversationsActivity directly.
     */
    private fun showMessageNotification() {
        // Get notification's corresponding pending intent
        val pendingIntent = if (dataLoaded) {
            val intent = Intent(this, SplashScreenActivity::class.java)
            intent.putExtra("showConversationMessage", true)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            // Request codes 1 and 0 keep the two PendingIntents apart, and FLAG_UPDATE_CURRENT
            // refreshes extras on reuse.
            PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        } else {
            val intent = Intent(this, ConversationsActivity::class.java)
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

            val appName = getString(R.string.app_name)
            val message = getString(R.string.message_received)

        // Show notification
        val notificationHelper = NotificationHelper(applicationContext)
        notificationHelper.setChannelName(message)
        notificationHelper.show(appName, message, pendingIntent)
    }

    /**
     * Starts GoogleDataService, except on Android 10 and later when activity recognition is not
     * granted, where it returns without any message.
     */
    private fun startDataService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                        applicationContext, "android.permission.ACTIVITY_RECOGNITION") !=
                            PackageManager.PERMISSION_GRANTED) {
            return
        }

        startService(Intent(this, GoogleDataService::class.java))
    }
}
