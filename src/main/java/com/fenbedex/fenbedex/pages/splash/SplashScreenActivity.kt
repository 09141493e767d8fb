/*
 * Runs the launch sequence. It signs in to Firebase anonymously, records device analytics and
 * picks a regional socket endpoint. It then submits the stored token, checks the minimum app
 * version and preloads shared data into the AppState singleton before opening MainActivity.
 * Control passes through callbacks in a fixed order: setupContent, trackUserProperties, the region
 * picker when needed, connectSession, checkAppVersion, then loadInitialData. Network steps are
 * queued on RequestChain objects, and results are written into AppState rather than kept here.
 * Failures lead to LoginActivity, AcceptCGUActivity, a retry dialog that restarts from
 * connectSession, or an update dialog that comes back on every resume.
 */
package com.fenbedex.fenbedex.pages.splash

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.pm.PackageInfoCompat
import com.fenbedex.fenbedex.R
import com.fenbedex.fenbedex.api.request.CollectedDataRequest
import com.fenbedex.fenbedex.api.request.GetDiabeteTypesRequest
import com.fenbedex.fenbedex.api.request.GetProductsRequest
import com.fenbedex.fenbedex.api.request.GetUserDataRequest
import com.fenbedex.fenbedex.api.request.GetUserProgramsRequest
import com.fenbedex.fenbedex.api.request.GetUserRecommendationRequest
import com.fenbedex.fenbedex.api.request.GetContactsRequest
import com.fenbedex.fenbedex.api.request.GetVersionRequest
import com.fenbedex.fenbedex.webservices.RequestChain
import com.fenbedex.fenbedex.webservices.TokenRequest
import com.fenbedex.fenbedex.webservices.WebservicesManager
import com.fenbedex.fenbedex.app.AppUtils
import com.fenbedex.fenbedex.dialog.ObjectPickerDialog
import com.fenbedex.fenbedex.club.Club
import com.fenbedex.fenbedex.common.DiabetesType
import com.fenbedex.fenbedex.device.DiabDevice
import com.fenbedex.fenbedex.e.h.Brand
import com.fenbedex.fenbedex.messaging.Conversation
import com.fenbedex.fenbedex.profile.User
import com.fenbedex.fenbedex.profile.UserObjectives
import com.fenbedex.fenbedex.program.Programs
import com.fenbedex.fenbedex.manager.AnalyticsManager
import com.fenbedex.fenbedex.manager.AppState
import com.fenbedex.fenbedex.manager.DialogManager
import com.fenbedex.fenbedex.models.datas.DiabRecord
import com.fenbedex.fenbedex.pages.login.AcceptCGUActivity
import com.fenbedex.fenbedex.pages.login.LoginActivity
import com.fenbedex.fenbedex.pages.main.MainActivity
import com.fenbedex.fenbedex.views.base.BaseActivity
import com.google.firebase.auth.FirebaseAuth
import io.intercom.android.sdk.Intercom
import net.danlew.android.joda.JodaTimeAndroid
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.properties.Delegates

class SplashScreenActivity : BaseActivity() {
    /**
     * Not-null delegate, so reading it before its first assignment throws IllegalStateException.
     * onResume reads it only once showUpdateDialog is true, and checkAppVersion sets both flags
     * together, so the && short-circuit keeps the read after the assignment. It is true while the
     * update dialog is up and becomes false when the user taps update.
     */
    private var mShowUpdateDialog: Boolean by Delegates.notNull()
    /**
     * Set once the server reports a newer version and never cleared, so the update dialog keeps
     * coming back on each resume.
     */
    private var showUpdateDialog = false

    /**
     * Assigned in trackUserProperties. connectSession dereferences it with !!, and connectSession
     * is only reached from trackUserProperties and from callbacks created after that assignment.
     */
    private var dataManager: AppState? = null

    override fun setupContent(savedInstanceState: Bundle?) {
        super.setupContent(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // Start user tracking
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE)
        // Both the success and the failure listener call trackUserProperties, so the splash flow
        // continues with or without an anonymous uid.
        FirebaseAuth.getInstance()
                .signInAnonymously()
                .addOnSuccessListener { authResult -> trackUserProperties(authResult.user?.uid) }
                .addOnFailureListener { trackUserProperties(null) }
    }

    override fun onResume() {
        super.onResume()
        // Returning from the store without updating brings the dialog back here, because its
        // button reset mShowUpdateDialog to false.
        if (showUpdateDialog && !mShowUpdateDialog) {
            mShowUpdateDialog = true
            showUpdateDialog()
        }
    }

    private fun openLoginScreen() {
        // CLEAR_TASK together with NEW_TASK removes this activity and everything below it, so Back
        // from login does not return to the splash.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun checkAppVersion() {
        GetVersionRequest(object : GetVersionRequest.GetVersionCallback {
            override fun onVersion(lastVersion: String?) {
                try {
                    // A null value (through !!) or a non-numeric value throws here and ends in the
                    // catch, which shows the generic error. Example: the server says "64" and the
                    // installed code is 63, so the update dialog opens. An installed code of 64 or
                    // more goes on to loadInitialData.
                    val version = Integer.parseInt(lastVersion!!)
                    val info = packageManager.getPackageInfo(packageName, 0)
                    // toInt keeps only the low 32 bits of the long code, which hold the plain
                    // versionCode.
                    val installedVersion = PackageInfoCompat.getLongVersionCode(info).toInt()

                    if (installedVersion >= version)
                        loadInitialData()
                    else {
                        // Both flags are set before the dialog opens, so an onResume in the
                        // meantime does not open a second one.
                        showUpdateDialog = true
                        mShowUpdateDialog = true
                        showUpdateDialog()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()

                    DialogManager.getInstance().showGenericError()
                }

            }
        }, WebservicesManager.ErrorListener { error -> DialogManager.getInstance().showGenericError() }).start(false)
    }

    /**
     * Picks the socket endpoint from the stored region, then authenticates the stored token. Every
     * retry button in this activity also calls this, so a retry reruns the token step, the version
     * check and the whole data load.
     */
    private fun connectSession() {

        // Only USA and DZ get their own endpoints. Any other stored region, EUROPE included, falls
        // through to the EU endpoint.
        if (dataManager!!.getCountryOfResidence(applicationContext) == AppState.Region.USA.name) {
            WebservicesManager.obtain()!!.socketUrl = "https://us.api.example:40443"
        } else if (dataManager!!.getCountryOfResidence(applicationContext) == AppState.Region.DZ.name) {

            WebservicesManager.obtain()!!.socketUrl = "https://dz.api.example:40443"

            Log.d("test", "je suis dz url: " + WebservicesManager.obtain()!!.socketUrl)
        } else {
            WebservicesManager.obtain()!!.socketUrl = "https://eu.api.example:40443"

            Log.d("test", "je suis EU url: " + WebservicesManager.obtain()!!.socketUrl)
        }

        val token = dataManager!!.getToken(applicationContext)

        // Without a token there is no session to resume, so login opens even when a region is
        // already stored.
        if (token == null) {
            openLoginScreen()
        } else {
            val tokenRequest = RequestChain()
            tokenRequest.addRequest(TokenRequest(token, object : TokenRequest.TokenCallback {
                override fun onComplete() {
                    Log.d("test", "onSuccess ConnectWebsocket")

                    // The version check starts only after the token has been accepted.
                    checkAppVersion()
                }

                override fun onFailure(failure: String?) {
                    // Only these two codes discard the stored token and go to login. Any other
                    // failure code keeps the token and offers a retry of the session.
                    if (failure == "WRONG_TOKEN" || failure == "USER_NOT_FOUND") {
                        dataManager!!.setToken(applicationContext, null)
                        openLoginScreen()
                    } else {
                        DialogManager.getInstance().showErrorWithButton(getString(R.string.retry), View.OnClickListener { connectSession() })
                    }
                }
            }, null))
            tokenRequest.start(false)
        }
    }

    /**
     * Queues every startup request on one chain and starts it once. Some callbacks read what
     * earlier ones wrote: the user-data callback looks up names in records, and the recommendation
     * callback writes into primaryConfig set by the user-data callback. The programs callback,
     * queued last, opens MainActivity.
     */
    private fun loadInitialData() {
        val reqChain = RequestChain()

        val appState = AppState.getInstance()

        reqChain.addRequest(GetDiabeteTypesRequest(object : GetDiabeteTypesRequest.GetDiabeteTypesCallback {
            override fun onSuccess(types: ArrayList<DiabetesType>) {
                // The user-data callback later searches this list for the name of the profile's
                // diabetes type.
                appState.setRecords(types)
            }
        }, null))

        reqChain.addRequest(GetProductsRequest(AppState.TherapyType.pen, object : GetProductsRequest.GetProductsCallback {
            override fun onSuccess(brands: ArrayList<Brand>) {
                val items = ArrayList(brands)

                appState.putGroup(AppState.TherapyType.pen, items)
                // highlights is replaced by the received list, not by the copy stored in the
                // group. Brands merged in by the other product callbacks therefore survive only if
                // those callbacks run after this one.
                AppState.getInstance().highlights = brands
            }
        }, null))

        reqChain.addRequest(GetProductsRequest(AppState.TherapyType.glucometer, object : GetProductsRequest.GetProductsCallback {
            override fun onSuccess(brands: ArrayList<Brand>) {
                val items = ArrayList(brands)

                appState.putGroup(AppState.TherapyType.glucometer, items)
                mergeBrands(brands)
            }
        }, null))

        reqChain.addRequest(GetProductsRequest(AppState.TherapyType.continuousMonitoring, object : GetProductsRequest.GetProductsCallback {
            override fun onSuccess(brands: ArrayList<Brand>) {
                // Same merge as mergeBrands, written inline: brands with an unknown id are
                // appended to highlights, and known brands gain only products whose id they lack.
                val items = ArrayList<Brand>()
                items.addAll(brands)
                AppState.getInstance().putGroup(AppState.TherapyType.continuousMonitoring, items)
                for (brand in brands) {
                    val highlightBrand = AppUtils.findBrandById(brand.id, AppState.getInstance().highlights)
                    if (highlightBrand == null) {
                        AppState.getInstance().highlights.add(brand)
                    } else {
                        for (product in brand.productList!!) {
                            if (highlightBrand.productList?.let { AppUtils.findProductById(product.id, it) } == null) {
                                highlightBrand.productList!!.add(product)
                            }
                        }
                    }
                }

                // itemsById is refilled from every highlight brand. put overwrites entries that
                // share an id, so products indexed by earlier callbacks are simply written again.
                for (highlightBrand in AppState.getInstance().highlights) {
                    for (product in highlightBrand.productList!!) {
                        AppState.getInstance().itemsById.put(product.id, product)
                    }
                }
            }
        }, null))

        reqChain.addRequest(GetProductsRequest(AppState.TherapyType.pump, object : GetProductsRequest.GetProductsCallback {
            override fun onSuccess(brands: ArrayList<Brand>) {
                // Pump brands are merged into highlights by id, which also refreshes itemsById.
                mergeBrands(brands)
                AppState.getInstance().putGroup(AppState.TherapyType.pump, brands)
            }
        }, null))

        reqChain.addRequest(GetProductsRequest(AppState.TherapyType.scale, object : GetProductsRequest.GetProductsCallback {
            override fun onSuccess(brands: ArrayList<Brand>) {
                val items = ArrayList(brands)

                AppState.getInstance().putGroup(AppState.TherapyType.scale, items)
                mergeBrands(brands)
            }
        }, null))

        reqChain.addRequest(GetContactsRequest(object : GetContactsRequest.GetContactsCallback {
            override fun onSuccess(conversations: ArrayList<Conversation>) {
                appState.notes = conversations
            }
        }, null))

        // Sets the window for the record fetch. minDate is three months back at the current time
        // of day, and maxDate is the next local midnight. Example: at 14:30, maxDate is
        // 00:00:00.000 of the next day, so all of today is covered. Calendar.add pins day 31 to
        // the last day of a shorter target month.
        val localCal = Calendar.getInstance()
        localCal.add(Calendar.MONTH, -3)

        val minDate = localCal.time.time

        // Resets to now first, because localCal was moved three months back for minDate.
        localCal.time = Date()
        localCal.add(Calendar.DATE, 1)
        localCal.set(Calendar.HOUR_OF_DAY, 0)
        localCal.set(Calendar.MINUTE, 0)
        localCal.set(Calendar.SECOND, 0)
        localCal.set(Calendar.MILLISECOND, 0)

        val maxDate = localCal.time.time

        // Records are requested only while profiles is empty.
        if (AppState.getInstance().profiles.isEmpty()) {
            JodaTimeAndroid.init(this)
            reqChain.addRequest(CollectedDataRequest(Date(minDate), Date(maxDate), object : CollectedDataRequest.CollectedDataCallback {
                override fun onSuccess(records: ArrayList<DiabRecord>) {
                    appState.profiles.addAll(records)

                    // Both bounds are stored only after records arrive, and they match the
                    // requested window.
                    AppState.getInstance().setLastUpdateDate(this@SplashScreenActivity, maxDate)
                    AppState.getInstance().setFirstUpdateDate(this@SplashScreenActivity, minDate)
                }
            }, null))
        }

        reqChain.addRequest(GetUserDataRequest(object : GetUserDataRequest.GetUserDataCallback {
            override fun onUserData(user: User?, objectives: UserObjectives?, devices: ArrayList<DiabDevice>, clubs: ArrayList<Club>) {
                // Locale.US keeps English month names in user_creation_date, formatted as day,
                // full month name and four-digit year.
                val sdf = SimpleDateFormat("d MMMM yyyy", Locale.US)
                // user!! throws if the callback receives no user.
                val userProfile = user!!.profile

                val analyticsManager = AnalyticsManager.getInstance()

                analyticsManager.setUserProperty("user_id", userProfile.userId)
                analyticsManager.setUserProperty("user_email", userProfile.email)
                analyticsManager.setUserProperty("user_creation_date", sdf.format(userProfile.createDate))
                analyticsManager.setUserProperty("user_firstname", userProfile.firstName)
                analyticsManager.setUserProperty("user_lastname", userProfile.lastName)
                analyticsManager.setUserProperty("user_nickname", userProfile.nickname)

                // Takes the first diabetes type whose code matches the profile. If records is
                // empty or has no match, user_diabete_type is not set.
                for (diabeteType in AppState.getInstance().records) {
                    if (diabeteType.code == userProfile.diabetesType) {
                        if (diabeteType.name != null)
                            AnalyticsManager.getInstance().setUserProperty("user_diabete_type", diabeteType.name)
                        break
                    }
                }

                Log.d("obj", objectives.toString())

                analyticsManager.setUserProperty("user_blood_glucose_unit", userProfile.bloodGlucoseUnit.toString())
                analyticsManager.setUserProperty("user_carbs_unit", userProfile.carbsUnit.toString())
                analyticsManager.setUserProperty("user_diagnostic_year", userProfile.age)
                analyticsManager.setUserProperty("use_pen", userProfile.isRemindersEnabled)
                analyticsManager.setUserProperty("use_pills", userProfile.isNotificationsEnabled)
                analyticsManager.setUserProperty("has_notifications", userProfile.isVerified)
                analyticsManager.setUserProperty("has_freenext_access", userProfile.hasFreenextAccess)
                analyticsManager.setUserProperty("is_etape", userProfile.isDemoAccount)
                analyticsManager.setUserProperty("main_doctor", userProfile.mainDoctor)
                analyticsManager.setUserProperty("main_nurse", userProfile.mainNurse)
                analyticsManager.setUserProperty("facility_name", userProfile.facilityName)


                // The recommendation callback writes into this object, so it has to be set before
                // that callback runs.
                AppState.getInstance().primaryConfig = user
                AppState.getInstance().secondaryConfig = objectives
                Log.d("obj_data", AppState.getInstance().secondaryConfig.toString())
                AppState.getInstance().devices = devices
                AppState.getInstance().logs = clubs
            }
        }, null))

        reqChain.addRequest(GetUserRecommendationRequest(object : GetUserRecommendationRequest.GetUserRecommendationCallback {
            override fun onRecommendation(pumpSettings: String, injectionRange: String) {
                // Updates the user object stored by the user-data callback and also keeps plain
                // copies in injectionData and pumpData.
                AppState.getInstance().primaryConfig.pumpSetting = pumpSettings
                AppState.getInstance().primaryConfig.injectionRange = injectionRange
                AppState.getInstance().injectionData = injectionRange
                AppState.getInstance().pumpData = pumpSettings

            }
        }, null))

        reqChain.addRequest(GetUserProgramsRequest(object : GetUserProgramsRequest.GetUserProgramsCallback {
            override fun onSuccess(programs: ArrayList<Programs>) {
                AppState.getInstance().reminders = programs

                // putExtras(intent) passes the splash's launch extras on to MainActivity. The
                // clear-task flags remove the splash from the back stack.
                startActivity(Intent(this@SplashScreenActivity, MainActivity::class.java).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }, null))

        // One listener for the whole chain. The token codes match the ones handled in
        // connectSession's token failure path.
        reqChain.setErrorListener(WebservicesManager.ErrorListener { error ->
            if (error == "WRONG_TOKEN" || error == "USER_NOT_FOUND") {
                appState.setToken(applicationContext, null)
                openLoginScreen()
            } else if (error == "NEED_ACCOUNT_SETUP") {
                // NEED_ACCOUNT_SETUP opens AcceptCGUActivity instead of offering a retry.
                startActivity(Intent(this@SplashScreenActivity, AcceptCGUActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                val errorMsg = getString(R.string.retry)

                // Generic error
                DialogManager.getInstance().showErrorWithButton(errorMsg, View.OnClickListener { view -> connectSession() })
            }
        })


        reqChain.start(false)
    }

    /**
     * Merges product brands into highlights by brand id, then rebuilds itemsById. Example:
     * highlights holds brand 5 with products 1 and 2, and the incoming list holds brand 5 with
     * products 2 and 3 plus brand 7. Brand 5 ends with 1, 2 and 3, and brand 7 is appended as a
     * whole. The appended brand objects are the same ones held in the group lists, so products
     * added to them later show up there too.
     */
    private fun mergeBrands(brands: ArrayList<Brand>) {
        for (brand in brands) {
            val highlightBrand = AppUtils.findBrandById(brand.id, AppState.getInstance().highlights)
            if (highlightBrand == null) {
                AppState.getInstance().highlights.add(brand)
            } else {
                // productList!! throws when a matching incoming brand has no product list. The
                // same applies to every highlight brand in the indexing loop below.
                for (product in brand.productList!!) {
                    if (highlightBrand.productList?.let { AppUtils.findProductById(product.id, it) } == null) {
                        highlightBrand.productList!!.add(product)
                    }
                }
            }
        }

        for (highlightBrand in AppState.getInstance().highlights) {
            for (product in highlightBrand.productList!!) {
                AppState.getInstance().itemsById.put(product.id, product)
            }
        }
    }

    /**
     * Called from either Firebase listener, with a null userId when sign-in failed. After the
     * analytics it prepares the notification channel, disconnects the socket and resets AppState.
     * It then either resumes through connectSession or asks the user for a region first.
     */
    private fun trackUserProperties(userId: String?) {
        // Track info using Analytics

        AnalyticsManager.getInstance().setUserId(userId)

        AnalyticsManager.getInstance().setUserProperty("phone_os", android.os.Build.VERSION.BASE_OS)
        AnalyticsManager.getInstance().setUserProperty("phone_brand", android.os.Build.BRAND)
        AnalyticsManager.getInstance().setUserProperty("phone_device", android.os.Build.DEVICE)
        AnalyticsManager.getInstance().setUserProperty("phone_model", android.os.Build.MODEL)
        AnalyticsManager.getInstance().setUserProperty("phone_manufacturer", android.os.Build.MANUFACTURER)
        AnalyticsManager.getInstance().setUserProperty("phone_product", android.os.Build.PRODUCT)
        AnalyticsManager.getInstance().setUserProperty("phone_user", android.os.Build.USER)

        AnalyticsManager.getInstance().setUserProperty("phone_version_name", android.os.Build.VERSION.RELEASE + " (" + android.os.Build.VERSION.SDK_INT + ")")
        AnalyticsManager.getInstance().setUserProperty("app_version_code", 63)

        AnalyticsManager.getInstance().sendEvent("splashScreen:show")

        // Set before connectSession or the picker can run, since both use this reference.
        dataManager = AppState.getInstance()
        // Create the NotificationChannel, only available on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "fenbedexChannel"
            val description = "Message from conversations"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(name, "appChannelMessages", importance)
            channel.description = description

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java)
            // Creating a channel whose id already exists does not add a second one, so running
            // this on every launch leaves a single channel.
            notificationManager!!.createNotificationChannel(channel)
        }

        WebservicesManager.obtain()!!.disconnect()

        AppState.reset()
        val region = dataManager?.getCountryOfResidence(this)
        val token = dataManager?.getToken(this)

        // A token without a stored region defaults to EUROPE, which selects the EU endpoint in
        // connectSession. The picker is shown only when region and token are both missing.
        if (region != null || token != null) {

            if (region == null)
                dataManager?.setCountryOfResidence(applicationContext, AppState.Region.EUROPE.name)

            connectSession()
        } else {
            val unitedStates = getString(R.string.united_states_of_america)
            val europe = getString(R.string.europe)
            val algeria = getString(R.string.algeria)
            val other = getString(R.string.other_1)

            // Insertion order sets the picker positions, and index 0, Europe, is the one passed as
            // the preselected item.
            val regions = ArrayList<String>()
            regions.add(europe)
            regions.add(unitedStates)
            regions.add(algeria)
            regions.add(other)

            val title = getString(R.string.welcome_to_fenbedex)
            val msg = getString(R.string.before_opening_your_account_please_select_your_region_of_residence)
            val okButton = getString(R.string.ok)
            val cancelButton = getString(R.string.cancel)

            val objectPickerDialog = ObjectPickerDialog(this, regions, 0, title, msg, okButton, ObjectPickerDialog.ObjectSelectListener { obj ->
                val selectedRegion = obj as String
                val dataManager = dataManager

                // Compares against the same localized labels that were shown. The "other" choice
                // falls through to the else branch and is stored as EUROPE.
                if (TextUtils.equals(selectedRegion, unitedStates)) {
                    dataManager?.setCountryOfResidence(applicationContext, AppState.Region.USA.name)
                } else if (TextUtils.equals(selectedRegion, algeria)) {
                    Log.d("test", "$selectedRegion original : $algeria")
                    dataManager?.setCountryOfResidence(applicationContext, AppState.Region.DZ.name)
                } else {
                    dataManager?.setCountryOfResidence(applicationContext, AppState.Region.EUROPE.name)
                }
                connectSession()
            }, cancelButton, View.OnClickListener { })
            // With the negative button hidden, the user can only go on by picking a region.
            objectPickerDialog.hideNegativeButton()
            objectPickerDialog.showBounce()
        }
    }

    /**
     * The button's handler clears mShowUpdateDialog before leaving for the store, so the next
     * onResume shows this dialog again. The market scheme is tried first, and the web store page
     * is used when no app handles it.
     */
    private fun showUpdateDialog() {
        val msg = getString(R.string.update_msg)
        val title = getString(R.string.update_msg_title)
        val update = getString(R.string.update)

        DialogManager.getInstance().showDialog(title, msg, update, View.OnClickListener {
            mShowUpdateDialog = false
            val appPackageName = packageName
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        })
    }

    /**
     * Every activity started from here, including login, terms and main, uses the fade-in
     * transition.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.nothing)
    }
}
