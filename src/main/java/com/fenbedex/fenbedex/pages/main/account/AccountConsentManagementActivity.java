/*
 * Screen that offers the terms of use, the privacy policy and account deletion. setupContent wires
 * the buttons: the two document rows open URLs taken from string resources in an external viewer,
 * and the delete button first shows a confirmation dialog whose confirm button is the only path
 * into deleteAccount. When the server accepts the deletion, deleteAccount calls the inherited
 * signOut, logs out of Facebook, resets several AppState values, cancels the scheduled alarm and
 * shows an information dialog. The OK button of that dialog restarts the app at the splash screen
 * in a fresh task.
 */
package com.fenbedex.fenbedex.pages.main.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.DeleteAccountRequest;
import com.fenbedex.fenbedex.background.notification.AlarmScheduler;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.manager.AnalyticsTracker;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.fenbedex.fenbedex.views.base.GoogleFitActivity;
import com.facebook.login.LoginManager;

public class AccountConsentManagementActivity extends GoogleFitActivity {

    private LinearLayout termsButton;
    private LinearLayout privacyButton;
    private TextView deleteButton;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        // Recorded each time the content is set up, so every time this screen is built.
        AnalyticsTracker.getTracker().trackEvent("consentScreen:show");

        setContentView(R.layout.activity_account_consent_management);
        termsButton = findViewById(R.id.btnTerms);
        termsButton.setOnClickListener(this::openTerms);
        privacyButton = findViewById(R.id.btnPrivacy);
        privacyButton.setOnClickListener(this::openPrivacy);
        deleteButton = findViewById(R.id.btnDelete);
        deleteButton.setOnClickListener(v -> {
            String text = getString(R.string.confirmation);
            String message = getString(R.string.are_you_sure_that_you_want_to_delete_definitively_your_account_All_your_data_will_be_lost);
            String txtDelete = getString(R.string.delete);
            String txtCancel = getString(R.string.cancel);
            // deleteAccount is passed only as the confirm action; the cancel button is given no
            // action, so cancelling does nothing further.
            DialogManager.obtainInstance().showTwoButtonDialog(text, message, txtDelete, this::deleteAccount, txtCancel, null);
        });
        findViewById(R.id.btnBack).setOnClickListener(this::goBack);
    }

    @Override
    public void onFitReady() {

    }

    private void openTerms(View view) {
        // Any exception, for example ActivityNotFoundException when no installed app can view the
        // URL, is caught and ignored, so the tap simply does nothing.
        try {
            String url = getResources().getString(R.string.terms_of_use);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    private void openPrivacy(View view) {
        try {
            String url = getResources().getString(R.string.privacy_policy);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Local state is cleared once the server has accepted the deletion. A failed request only
     * shows an error dialog and keeps the session.
     */
    private void deleteAccount(View view) {
        AnalyticsTracker.getTracker().trackEvent("consentScreen:del:account");
        // Everything in the success callback runs only after the server has answered successfully,
        // in the order shown, and finishes before the processing dialog appears.
        new DeleteAccountRequest(() -> {
            signOut();
            LoginManager.getInstance().logOut();

            // Clearing the token and resetting the partner values to their defaults (partner
            // country FRANCE, empty email, Google Fit prompt enabled again) leaves nothing of the
            // old account for the splash screen to reuse.
            AppState.getInstance().setToken(this.getApplicationContext(), null);
            AppState.getInstance().setShowGoogleFitPromptMessage(this.getApplicationContext(), true);
            AppState.getInstance().setCountryOfResidence(this.getApplicationContext(), null);
            AppState.getInstance().setPartnerCountry(this.getApplicationContext(), AppState.Country.FRANCE.name());
            AppState.getInstance().setPartnerEmail(this.getApplicationContext(), "");
            AppState.getInstance().getProfiles().clear();
            AlarmScheduler.cancelAlarm();

            // Shown last, so the user can only continue through its OK button, and by then local
            // state is already cleared.
            showDeletionProcessing();
        }, error -> {
            DialogManager.obtainInstance().showError();
        }).execute(false);
    }

    private void showDeletionProcessing() {
        String text = getString(R.string.information);
        String message = getString(R.string.deleting_account_is_processing_please_wait_for_a_minute_and_try_to_login_later);
        String txtOk = getString(R.string.ok);
        DialogManager.obtainInstance().showDialog(text, message, txtOk, this::goToSplash);
    }

    private void goToSplash(View view) {
        // NEW_TASK together with CLEAR_TASK removes this activity and every other activity in the
        // task, so Back cannot return to screens of the deleted account.
        startActivity(new Intent(this, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(R.anim.fade_in, R.anim.nothing);
    }

    private void goBack(View view) {
        onBackPressed();
    }
}
