/*
 * Lets the user link an external pump account to their app account by entering email and password,
 * which are sent with the stored country and the app token through YpsomedApi.ConnectAccount. The
 * country field is prefilled from the stored country and is not read back when connecting. Clicks
 * arrive through RxView streams that call onBackClicked and connectAccount, and the returned
 * status code decides which dialog follows.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.dialog.OneActionDialog;
import com.fenbedex.fenbedex.manager.AnalyticsManager;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.views.base.BaseActivity;
import com.fenbedex.fenbedex.webservices.restapi.YpsomedApi;
import com.jakewharton.rxbinding3.view.RxView;

import io.reactivex.android.schedulers.AndroidSchedulers;


import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class YpsomedLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.getInstance().trackEvent("ypsomedScreen:show");
        setContentView(R.layout.activity_ypsomed_login);

        final EditText countryInput = findViewById(R.id.etCountry);
        final EditText emailInput = findViewById(R.id.etEmail);
        final EditText passwordInput = findViewById(R.id.etPassword);

        // getCountryName turns the stored country value into the displayed name, and the same text
        // is used as both text and hint.
        String country = AppState.getInstance().getCountryName(AppState.getInstance().getCountryOfYpsomed(YpsomedLoginActivity.this));
        countryInput.setText(country);
        countryInput.setHint(country);

        // clicks are throttled so that repeated taps trigger only once
        RxView.clicks(findViewById(R.id.btnBack)).throttleFirst(5L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((Unit next) -> onBackClicked(next));
        // The lambdas capture the input fields, so connectAccount reads their text at the moment
        // of the tap.
        RxView.clicks(findViewById(R.id.btn_confirm)).throttleFirst(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe((Unit next) -> connectAccount(emailInput, passwordInput, next));
    }

    private void goBack(){
        this.onBackPressed();
    }

    private void trackLoginEmail(String email){
        try {
            JSONObject eventDataObj = new JSONObject();
            eventDataObj.put("email", email);
            AnalyticsManager.getInstance().sendEvent("ypsomedScreen:login:ypsomed", eventDataObj);
        } catch (JSONException err){}
    }

    /**
     * Declared to throw Exception because the RxJava Consumer passed to subscribe may throw; it
     * only goes back.
     */
    private void onBackClicked(Unit o) throws Exception{
        goBack();
    }

    private void connectAccount(final EditText emailInput, EditText passwordInput, Unit obj) throws Exception{
        // The check uses untrimmed text while the request sends trimmed text, so input made only
        // of spaces passes here and is sent as an empty string.
        if(emailInput.getText().toString().isEmpty() || passwordInput.getText().toString().isEmpty()){
            new OneActionDialog(YpsomedLoginActivity.this, getString(R.string.oooooops), getString(R.string.ypsomed_email_password_empty), getString(R.string.ok), null).show();
            return;
        }

        DialogManager.obtainInstance().showLoader();
        // Same capitalization as the unlink path in CompatibleActivity, e.g. "FRANCE" becomes
        // "France".
        final String country = AppState.getInstance().getCountryOfYpsomed(YpsomedLoginActivity.this).toLowerCase();
        final String country2 = country.substring(0,1).toUpperCase() + country.substring(1);
        YpsomedApi.getInstance().ConnectAccount(AppState.getInstance().getToken(YpsomedLoginActivity.this), country2, emailInput.getText().toString().trim(), passwordInput.getText().toString().trim(), new YpsomedApi.Callback() {
            @Override
            public void onSuccess(String message, int statusCode) {
                // The loader is dismissed before any status branch, so it never stays over the
                // result dialog.
                DialogManager.obtainInstance().fadeOutAndDismiss();
                Dialog errorDialog;
                // 201 means linked: the trimmed email is tracked and stored, and OK on the dialog
                // returns to the previous screen. 409 shows the API's own message, while 500 and
                // every other code show the same generic login error.
                if (statusCode==201) {
                    trackLoginEmail(emailInput.getText().toString().trim());
                    AppState.getInstance().setEmailOfYpsomed(YpsomedLoginActivity.this, emailInput.getText().toString().trim());
                    errorDialog = new OneActionDialog(YpsomedLoginActivity.this, getString(R.string.ypsomed_connected_title), YpsomedLoginActivity.this.getString(R.string.ypsomed_error_connect_201), YpsomedLoginActivity.this.getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goBack();
                        }
                    });
                }else if (statusCode==409) {
                    errorDialog = new OneActionDialog(YpsomedLoginActivity.this, getString(R.string.oooooops), YpsomedApi.getInstance().GetMessage(YpsomedLoginActivity.this, 409), getString(R.string.ok), null);
                }else if (statusCode==500){
                    errorDialog = new OneActionDialog(YpsomedLoginActivity.this, getString(R.string.oooooops), YpsomedLoginActivity.this.getString(R.string.ypsomed_login_error), getString(R.string.ok), null);
                }else {
                    errorDialog = new OneActionDialog(YpsomedLoginActivity.this, getString(R.string.oooooops), YpsomedLoginActivity.this.getString(R.string.ypsomed_login_error), getString(R.string.ok), null);
                }
                errorDialog.show();
            }
            @Override
            public void onFailure() {
                // A failed request shows DialogManager's generic error rather than a
                // status-specific dialog.
                DialogManager.obtainInstance().fadeOutAndDismiss();
                DialogManager.obtainInstance().showError();
            }
        });
    }
}
