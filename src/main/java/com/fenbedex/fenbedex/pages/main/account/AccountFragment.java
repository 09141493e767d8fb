/*
 * Account tab that shows the user's header, the app version and a list of rows, most of which open
 * another activity. onCreateView builds the view, hides some rows depending on AppState (notes,
 * reminders, pump and injection data), and subscribes to UserObserver, whose update fills the
 * picture, name, email and diabetes type. onDestroyView unsubscribes. The Google Fit switch is
 * synced in onResume with its listener detached; turning it on goes through enableGoogleFit, a
 * confirmation dialog and the ACTIVITY_RECOGNITION permission (request code 10), and
 * onRequestPermissionsResult finishes the sign-in when the grant comes later. Logout notifies the
 * host, clears local session state and restarts the app at the splash screen.
 */
package com.fenbedex.fenbedex.pages.main.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.LogoutRequest;
import com.fenbedex.fenbedex.app.AppUtils;
import com.fenbedex.fenbedex.background.notification.AlarmScheduler;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.manager.AnalyticsTracker;
import com.fenbedex.fenbedex.common.DiabetesType;
import com.fenbedex.fenbedex.profile.User;
import com.fenbedex.fenbedex.monogram.ViewAnimations;
import com.fenbedex.fenbedex.observers.UserObserver;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.account.academy.MyProgramsActivity;
import com.fenbedex.fenbedex.pages.main.account.clubs.AccountClubsActivity;
import com.fenbedex.fenbedex.pages.main.account.compatible.CompatibleActivity;
import com.fenbedex.fenbedex.pages.main.account.conversations.ConversationsActivity;
import com.fenbedex.fenbedex.pages.main.account.conversations.InviteDoctoreActivity;
import com.fenbedex.fenbedex.pages.main.account.devices.AccountDevicesActivity;
import com.fenbedex.fenbedex.pages.main.account.friends.AccountFriendsActivity;
import com.fenbedex.fenbedex.pages.main.account.injection_range.AccountInjectionRangeActivity;
import com.fenbedex.fenbedex.pages.main.account.objectives.AccountObjectivesActivity;
import com.fenbedex.fenbedex.pages.main.account.personal_report.PersonalReportActivity;
import com.fenbedex.fenbedex.pages.main.account.preferences.CustomActivity;
import com.fenbedex.fenbedex.pages.main.account.pump_setting.AccountPumpSettingActivity;
import com.fenbedex.fenbedex.pages.main.account.watch_set_up_video.WatchSetUpVideoActivity;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.facebook.login.LoginManager;
import com.google.android.material.switchmaterial.SwitchMaterial;

import io.intercom.android.sdk.Intercom;
import jp.wasabeef.glide.transformations.BlurTransformation;

import java.util.Observable;
import java.util.Observer;

public class AccountFragment extends Fragment implements Observer {

    private ImageView profileBlurImage;
    private ImageView profileImage;
    private TextView nameLabel;
    private TextView diabetesTypeLabel;
    private ImageView deviceComImage;
    private View deviceComContainer;
    private SwitchMaterial googleFitSwitch;
    private LinearLayout messagesLayout;
    private TextView emailLabel;

    /**
     * Assigned in onCreateView; the host changes its visibility through setBadgeVisibility.
     */
    private View notificationBadge;

    public interface LogoutListener {
        void onLogoutRequested();
    }

    /**
     * logoutListener is set only when the attached context implements LogoutListener; otherwise it
     * stays null and logout skips the notification.
     */
    protected void attachListener(Context context) {
        if (context instanceof LogoutListener) {
            logoutListener = (LogoutListener)context;
        }
    }

    private LogoutListener logoutListener;
    private Context appContext;
    /**
     * Set only by requestActivityRecognition. onRequestPermissionsResult acts on request code 10
     * only while this is true, so the permission request made from onGoogleFitToggled, which
     * leaves it false, never triggers a sign-in by itself.
     */
    private boolean fitSignInPending;

    /**
     * Requires onCreateView to have run, because notificationBadge is null until then.
     */
    public void setBadgeVisibility(int visibility) {
        notificationBadge.setVisibility(visibility);
    }

    /**
     * Requires onCreateView to have run, because messagesLayout is assigned there.
     */
    public void showMessagesLayout() {
        messagesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // Kept for permission checks and AppState writes made later from click and permission
        // callbacks.
        appContext = inflater.getContext();

        showAppVersion(view);
        profileBlurImage = view.findViewById(R.id.imgProfileBlur);
        profileImage = view.findViewById(R.id.imgProfile);
        nameLabel = view.findViewById(R.id.labelProfileName);
        diabetesTypeLabel = view.findViewById(R.id.labelDiabeteType);
        emailLabel = view.findViewById(R.id.labelDiabeteEmail);
        view.findViewById(R.id.btnProfile).setOnClickListener(this::openProfile);

        LinearLayout exportBtn = view.findViewById(R.id.btnExport);
        // With no notes the export row is hidden entirely.
        exportBtn.setVisibility(AppState.getInstance().getNotes().size() == 0 ? View.GONE : View.VISIBLE);
        exportBtn.setOnClickListener(this::openPersonalReport);

        // customisation
        RelativeLayout btnCustom = view.findViewById(R.id.btnCustom);
        btnCustom.setOnClickListener(this::openCustom);

        // contact us
        view.findViewById(R.id.btnContactUs).setOnClickListener(v -> Intercom.client().displayMessenger());

        // shop
        RelativeLayout btnShop = view.findViewById(R.id.btnShop);
        btnShop.setOnClickListener(this::openShop);

        // devices compatibilities
        RelativeLayout btnDeviceCom = view.findViewById(R.id.btnDeviceCom);
        deviceComImage = view.findViewById(R.id.ivDeviceCom);
        deviceComContainer = view.findViewById(R.id.vDeviceComContainer);
        btnDeviceCom.setOnClickListener(this::toggleDeviceCompatibility);
        deviceComContainer.findViewById(R.id.btnPen).setOnClickListener(this::openPenCompatible);
        deviceComContainer.findViewById(R.id.btnPump).setOnClickListener(this::openPumpCompatible);
        deviceComContainer.findViewById(R.id.btnBGM).setOnClickListener(this::openGlucometerCompatible);
        deviceComContainer.findViewById(R.id.btnCGM).setOnClickListener(this::openCgmCompatible);


        // device set up
        RelativeLayout videoBtn = view.findViewById(R.id.btnVideo);
        videoBtn.setOnClickListener(this::openSetUpVideo);

        // google fit
        googleFitSwitch = view.findViewById(R.id.googleFitSwitchBtn);
        googleFitSwitch.setOnCheckedChangeListener(this::onGoogleFitToggled);

        // academy
        LinearLayout btnAcademy = view.findViewById(R.id.btnAcademy);
        // The academy row is shown only when at least one reminder exists.
        btnAcademy.setVisibility(AppState.getInstance().getReminders().size() == 0 ? View.GONE : View.VISIBLE);
        btnAcademy.setOnClickListener(this::openAcademy);

        // devices
        RelativeLayout btnDevices = view.findViewById(R.id.btnDevices);
        btnDevices.setOnClickListener(this::openDevices);

        // objective settings
        RelativeLayout btnObjectives = view.findViewById(R.id.btnObjectives);
        btnObjectives.setOnClickListener(this::openObjectives);

        // pump settings
        RelativeLayout btnPumpSettings = view.findViewById(R.id.btnPumpSetting);
        Log.d("pumpB", AppState.getInstance().hasPumpData().toString());
        // Visibility is chosen once, when the view is built, and is not re-evaluated in onResume.
        btnPumpSettings.setVisibility(AppState.getInstance().hasPumpData() ? View.VISIBLE : View.GONE);
        btnPumpSettings.setOnClickListener(this::openPumpSettings);

        // pen injection range
        RelativeLayout btnInjectionRange = view.findViewById(R.id.btnPenInjectionRange);
        Log.d("injectionB", AppState.getInstance().hasInjectionData().toString());
        btnInjectionRange.setVisibility(AppState.getInstance().hasInjectionData() ? View.VISIBLE : View.GONE);
        btnInjectionRange.setOnClickListener(this::openInjectionRange);

        // periods
        RelativeLayout btnPeriods = view.findViewById(R.id.btnPeriods);
        btnPeriods.setOnClickListener(this::openPeriods);

        // friends
        RelativeLayout btnFriends = view.findViewById(R.id.btnFriends);
        btnFriends.setOnClickListener(this::openFriends);

        // clubs
        RelativeLayout btnClubs = view.findViewById(R.id.btnClubs);
        btnClubs.setOnClickListener(this::openClubs);

        // messages
        messagesLayout = view.findViewById(R.id.btnMessages);
        TextView titleMessage = view.findViewById(R.id.btnMessagesTv);
        // The same empty-notes check is used in openMessages, which then opens the doctor
        // invitation screen instead of the conversations, so the title matches where the row
        // leads.
        if (AppState.getInstance().getNotes().size() == 0) {
            titleMessage.setText(getText(R.string.share_with_your_doctor));
        }
        messagesLayout.setOnClickListener(this::openMessages);

        // consent management
        RelativeLayout btnConsentManagement = view.findViewById(R.id.btnConsentManagement);
        btnConsentManagement.setOnClickListener(this::openConsentManagement);

        // logout
        TextView btnLogout = view.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this::confirmLogout);

        notificationBadge = view.findViewById(R.id.badgeNotifAccount);

        // Registers this fragment for User updates, starting from the primary config.
        // Unsubscribing in onDestroyView keeps updates from reaching a destroyed view.
        UserObserver.obtainInstance().subscribeAndNotify(this, AppState.getInstance().getPrimaryConfig());

        return view;
    }

    @Override
    public void onDestroyView() {
        UserObserver.obtainInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permission requests use code 10; only the one flagged by fitSignInPending is
        // handled here, and the flag is cleared before checking the result so that a later result
        // is not handled twice.
        if (requestCode == 10 && fitSignInPending) {
            fitSignInPending = false;
            // An interrupted request can return an empty grantResults array, so the length is
            // checked before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && getActivity() != null) {
                AppState.getInstance().setShowGoogleFitPromptMessage(appContext, false);
                ((MainActivity) getActivity()).signIn();
                AnalyticsTracker.getTracker().trackEvent("accountScreen:on:fit");
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The tab is shown and hidden rather than recreated, so the show event is tracked when it
        // becomes visible again.
        if (!hidden) {
            AnalyticsTracker.getTracker().trackEvent("accountScreen:show");
        }
    }

    private void onGoogleFitToggled(CompoundButton compoundButton, boolean checked) {
        // On Android 10 (Q) and later, a missing permission is requested on every toggle, on or
        // off. fitSignInPending is not set here, so the result of this request is ignored by
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 10);
        }
        if (checked) {
            enableGoogleFit();
        }
        else {
            // Turning the switch off asks the host activity to revoke Google Fit access when the
            // fragment is attached; the analytics event is sent either way.
            if (getActivity() != null) {
                ((MainActivity)getActivity()).revokeAccess();
            }
            AnalyticsTracker.getTracker().trackEvent("accountScreen:off:fit");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is detached so that setChecked here does not re-enter onGoogleFitToggled.
        googleFitSwitch.setOnCheckedChangeListener(null);
        if (getActivity() != null) {
            // The switch reflects the activity's current Fit access each time the fragment
            // resumes, not the last position the user chose.
            boolean enabled = ((MainActivity)getActivity()).hasFitAccess(getActivity());
            googleFitSwitch.setChecked(enabled);
        }
        else {
            googleFitSwitch.setChecked(false);
        }
        googleFitSwitch.setOnCheckedChangeListener(this::onGoogleFitToggled);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void update(Observable observable, Object o) {
        // getString and Glide need an attached fragment; updates that arrive while detached are
        // dropped.
        if (getActivity() == null) {
            return;
        }

        if (observable instanceof UserObserver) {
            User user = (User)o;
            // The same picture is loaded twice: a blurred, brightness-filtered copy goes into the
            // background view and an unmodified copy into the profile image.
            RequestOptions options = RequestOptions.bitmapTransform(
                    new MultiTransformation<>(new BlurTransformation(40, 5), new jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(0.5f)));
            Glide.with(this).load(user.getProfile().getPictureURL()).apply(options).into(profileBlurImage);
            Glide.with(this).load(user.getProfile().getPictureURL()).into(profileImage);
            nameLabel.setText(user.getProfile().getFirstName() + " " + user.getProfile().getLastName());
            emailLabel.setText(user.getProfile().getEmail());
            // The profile's diabetes type is resolved against the stored records; when no match is
            // found the label falls back to the other_1 string after the same prefix.
            DiabetesType diabetesType = AppUtils.findDiabetesType(user.getProfile().getDiabetesType(), AppState.getInstance().getRecords());
            String fullDiabText = diabetesType != null ? getString(R.string.diabet_type) + ": " + getString(diabetesType.getLabelResId()) : getString(R.string.diabet_type) + ": " + getString(R.string.other_1);
            diabetesTypeLabel.setText(fullDiabText);
        }
    }

    private void showAppVersion(View view){
        TextView tvVer = view.findViewById(R.id.tvVer);
        // If the package lookup throws NameNotFoundException it is only logged, and the version
        // text keeps whatever the layout holds.
        PackageManager manager = getContext().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    getContext().getPackageName(), 0);

            // The ver resource is a format string, and versionName fills its placeholder.
            tvVer.setText(String.format(getResources().getString(R.string.ver),info.versionName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void openProfile(View view) {
         startActivity(new Intent(getActivity(), AccountProfileActivity.class));
    }

    private void openPersonalReport(View view) {
        startActivity(new Intent(getActivity(), PersonalReportActivity.class));
    }

    private void openCustom(View view) {
        startActivity(new Intent(getActivity(), CustomActivity.class));
    }

    private void openShop(View view) {
        AnalyticsTracker.getTracker().trackEvent("accountScreen:shop");

        try {
            // Fixed UTM parameters are appended to the store link; any failure to open it,
            // including having no browser, is caught and ignored.
            String url = getString(R.string.store_link) + "?utm_source=app&utm_medium=android&utm_campaign=shop";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        catch (Exception ignored) {

        }
    }

    private void toggleDeviceCompatibility(View view) {
        // isShown is true only when the container and all its ancestors are visible. Tapping
        // collapses the list and fades the indicator image out, or expands it and fades the image
        // in over 200 ms.
        if (deviceComContainer.isShown()) {
            ViewAnimations.fadeOut(deviceComImage, 200);
            deviceComContainer.setVisibility(View.GONE);
        }
        else {
            ViewAnimations.fadeIn(deviceComImage, 200);
            deviceComContainer.setVisibility(View.VISIBLE);
        }
    }

    private void openPenCompatible(View view) {
        Intent intent = new Intent(getActivity(), CompatibleActivity.class);
        // The therapy type extra tells CompatibleActivity which kind of device it is opened for;
        // the four handlers differ only in this value.
        intent.putExtra("type", AppState.TherapyType.pen);
        startActivity(intent);
    }

    private void openPumpCompatible(View view) {
        Intent intent = new Intent(getActivity(), CompatibleActivity.class);
        intent.putExtra("type", AppState.TherapyType.pump);
        startActivity(intent);
    }

    private void openGlucometerCompatible(View view) {
        Intent intent = new Intent(getActivity(), CompatibleActivity.class);
        intent.putExtra("type", AppState.TherapyType.glucometer);
        startActivity(intent);
    }

    private void openCgmCompatible(View view) {
        Intent intent = new Intent(getActivity(), CompatibleActivity.class);
        intent.putExtra("type", AppState.TherapyType.continuousMonitoring);
        startActivity(intent);
    }

    private void openSetUpVideo(View view) {
        startActivity(new Intent(getActivity(), WatchSetUpVideoActivity.class));
    }

    /**
     * Runs from the Yes button of the Google Fit dialog. On Android 10 (Q) and later without the
     * permission, it requests it and sets fitSignInPending; the second check then fails, so
     * sign-in waits for onRequestPermissionsResult. Otherwise it signs in immediately and stops
     * the prompt message.
     */
    private void requestActivityRecognition(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            fitSignInPending = true;
            requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, 10);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
            AppState.getInstance().setShowGoogleFitPromptMessage(view.getContext(), false);
            ((MainActivity) getActivity()).signIn();
            AnalyticsTracker.getTracker().trackEvent("accountScreen:on:fit");
        }
    }

    private void declineGoogleFit(View view) {
        // The listener is attached at this point, so unchecking a checked switch calls
        // onGoogleFitToggled with false, which revokes access and tracks the off event.
        googleFitSwitch.setChecked(false);
        AppState.getInstance().setShowGoogleFitPromptMessage(view.getContext(), false);
    }

    private void enableGoogleFit() {
        if (getActivity() == null) {
            return;
        }

        // When Google is linked, the user must confirm through the dialog. Otherwise sign-in
        // starts directly only if the permission is already granted or not needed; on Android 10
        // (Q) and later without it, only the unflagged request from onGoogleFitToggled runs, and
        // its result does not sign in.
        if (((MainActivity)getActivity()).isGoogleLinked()) {
            String text = getString(R.string.confirmation);
            String message = getString(R.string.msg_google_fit);
            String txtYes = getString(R.string.yes);
            String txtNo = getString(R.string.no);

            DialogManager.obtainInstance().showTwoButtonDialog(text, message, txtYes, this::requestActivityRecognition, txtNo, this::declineGoogleFit);
        }
        else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
                ((MainActivity) getActivity()).signIn();
            }
        }
    }

    private void confirmLogout(View view) {
        String text = getString(R.string.confirmation);
        String message = getString(R.string.do_you_really_want_to_logout);
        String txtLogOut = getString(R.string.log_out);
        String txtCancel = getString(R.string.cancel);
        // logout runs only from the confirm button; Cancel is given no action.
        DialogManager.obtainInstance().showTwoButtonDialog(text, message, txtLogOut, this::logout, txtCancel, null);
    }

    private void logout(View view) {
        AnalyticsTracker.getTracker().trackEvent("accountScreen:logout:account");

        // The host is told before any state is cleared.
        if (logoutListener != null) {
            logoutListener.onLogoutRequested();
        }

        // Both callbacks are empty, so the local cleanup below runs straight away without waiting
        // for the server response.
        new LogoutRequest(() -> {

        }, error -> {

        }).execute(false);

        LoginManager.getInstance().logOut();

        ((MainActivity) getActivity()).clearSession();
        // Token cleared and partner values reset to their defaults (FRANCE, empty email, Fit
        // prompt on), so the splash screen starts without the previous session.
        AppState.getInstance().setToken(appContext, null);
        AppState.getInstance().setShowGoogleFitPromptMessage(appContext, true);
        AppState.getInstance().setPartnerCountry(appContext, AppState.Country.FRANCE.name());
        AppState.getInstance().setPartnerEmail(appContext, "");
        AppState.getInstance().getProfiles().clear();
        AlarmScheduler.cancelAlarm();

        // NEW_TASK together with CLEAR_TASK removes the whole task, so Back cannot return to the
        // logged-out account.
        startActivity(new Intent(getActivity(), SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.nothing);
    }

    private void openDevices(View view) {
        startActivity(new Intent(getActivity(), AccountDevicesActivity.class));
    }

    private void openObjectives(View view) {
        startActivity(new Intent(getActivity(), AccountObjectivesActivity.class));
    }

    private void openPumpSettings(View view) {
        startActivity(new Intent(getActivity(), AccountPumpSettingActivity.class));
    }

    private void openInjectionRange(View view) {
        startActivity(new Intent(getActivity(), AccountInjectionRangeActivity.class));
    }

    private void openPeriods(View view) {
        startActivity(new Intent(getActivity(), AccountPeriodsActivity.class));
    }

    private void openFriends(View view) {
        startActivity(new Intent(getActivity(), AccountFriendsActivity.class));
    }

    private void openClubs(View view) {
        startActivity(new Intent(getActivity(), AccountClubsActivity.class));
    }

    private void openAcademy(View view) {
        startActivity(new Intent(getActivity(), MyProgramsActivity.class));
    }

    private void openMessages(View view) {
        // Uses the same empty-notes test as onCreateView: conversations when notes exist, the
        // doctor invitation screen when there are none.
        Intent intent = AppState.getInstance().getNotes().size() != 0 ? new Intent(getActivity(), ConversationsActivity.class) : new Intent(getActivity(), InviteDoctoreActivity.class);
        startActivity(intent);
    }

    private void openConsentManagement(View view) {
        startActivity(new Intent(getActivity(), AccountConsentManagementActivity.class));
    }
}
