/*
 * Runs the login screen, which offers three ways in: an email address sent to GenerateCodeRequest
 * and then to VerifyActivity, Facebook login, and Google sign-in. Facebook results travel from
 * onActivityResult through callbackManager to the registered callback, which fetches the profile,
 * requires an email and exchanges the access token with FacebookAuthRequest. Google results come
 * back under request code 1000, where the server auth code is traded for a token by
 * OAuthTokenRequest and then checked by GoogleAuthRequest. Both social routes end by starting
 * SplashScreenActivity in a new task, and their failures show a dialog through DialogManager.
 */
package com.fenbedex.fenbedex.pages.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.auth.FacebookAuthRequest;
import com.fenbedex.fenbedex.api.auth.GenerateCodeRequest;
import com.fenbedex.fenbedex.api.auth.GoogleAuthRequest;
import com.fenbedex.fenbedex.api.auth.OAuthTokenRequest;
import com.fenbedex.fenbedex.manager.DialogManager;
import com.fenbedex.fenbedex.monogram.NetworkUtils;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.fenbedex.fenbedex.pages.verify.VerifyActivity;
import com.fenbedex.fenbedex.views.base.BaseActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText emailInput;
    /**
     * Created in initFacebookSdk and needed both by registerFacebookCallback and by
     * onActivityResult, so it must be set before any activity result arrives.
     */
    private CallbackManager callbackManager;
    /**
     * Built in setupGoogleClient, then used by startGoogleSignIn to get the sign-in intent and by
     * signOutGoogle.
     */
    private GoogleApiClient googleApiClient;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager, which dispatches to the callback
        // registered in registerFacebookCallback; the Google handler on the next line ignores any
        // request code other than 1000.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        handleGoogleSignInResult(requestCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        com.fenbedex.fenbedex.manager.AnalyticsManager.getInstance().trackEvent("loginScreen:show");
        emailInput = (EditText)findViewById(R.id.etEmail);
        // Must run before registerFacebookCallback further down, because that call passes
        // callbackManager to LoginManager.
        initFacebookSdk();
        findViewById(R.id.btnContinue).setOnClickListener(view -> onContinueClicked(view));
        findViewById(R.id.btnFacebook).setOnClickListener(view -> onFacebookClicked(view));
        findViewById(R.id.btnGoogle).setOnClickListener(view -> onGoogleClicked(view));
        findViewById(R.id.tvTerms).setOnClickListener(view -> onTermsClicked(view));
        registerFacebookCallback();
        setupGoogleClient();
    }

    private void initFacebookSdk() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
    }

    private void setupGoogleClient() {
        // The same server client id is read again in handleGoogleSignInResult, where the server
        // auth code requested here is exchanged for a token.
        String serverClientId = getString(R.string.server_client_id);
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        builder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"));
        builder.requestServerAuthCode(serverClientId);
        builder.requestEmail();
        GoogleSignInOptions googleSignInOptions = builder.build();

        GoogleApiClient.Builder gClientBuilder = new GoogleApiClient.Builder(this);
        // An auto-managed client connects and disconnects with this activity's lifecycle; a
        // connection failure only shows the generic error dialog.
        gClientBuilder.enableAutoManage(this, connectionResult -> {
            DialogManager.obtainInstance().showError();
        });
        gClientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions);
        googleApiClient = gClientBuilder.build();
    }

    private void handleGoogleSignInResult(int requestCode, Intent data) {
        if (requestCode == 1000) {//handle google case
            GoogleSignInResult result =
                    Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // On a valid result, the value from acc.getServerAuthCode() is sent with the client id and secret to
            // OAuthTokenRequest. Its success hands off to checkGoogleAccount.
            if (result != null && result.isSuccess()) {//valid result
                GoogleSignInAccount acc = result.getSignInAccount();
                String serverClientId = getString(R.string.server_client_id);
                String secretKey = getString(R.string.client_secret);
                String code = acc.getServerAuthCode();
                new OAuthTokenRequest(
                        serverClientId,
                        secretKey,
                        code,
                        this::checkGoogleAccount,
                        (error) -> {
                            DialogManager.obtainInstance().showError();
                            // A failed token exchange logs out of Facebook and signs out of
                            // Google, so the next attempt starts a new sign-in.
                            LoginManager.getInstance().logOut();
                            signOutGoogle();
                        }
                ).execute(false);
            } else {//we've got an error
                // Reached for a null result as well as for a cancelled or failed sign-in.
                DialogManager.obtainInstance().showError();
            }
        }
    }

    private void loginWithFacebookToken(String token) {
        // Sends the Facebook access token to the backend; on success onFacebookLoginComplete moves
        // on to the splash screen.
        new FacebookAuthRequest(
                token,
                this::onFacebookLoginComplete,
                (error) -> DialogManager.obtainInstance().showError()
        ).execute(false);
    }

    private void registerFacebookCallback() {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            // With no connection the code is 0, which falls into
                                            // the error branch below.
                                            int res = response.getConnection() == null ? 0 : response.getConnection().getResponseCode();
                                            // Only HTTP 200 continues. Any other status, or an
                                            // IOException, shows the error dialog and logs out.
                                            if (res == 200) {
                                                // optString returns an empty string for a missing
                                                // key, so a profile without an email lands here, and
                                                // the logout clears the Facebook session so the user
                                                // can try again.
                                                if (TextUtils.isEmpty(object.optString("email"))) {
                                                    String title = getString(R.string.oooooops);
                                                    String message = getString(R.string.email_is_missing_from_your_facebook_profile_please_setup_your_email_in_order_to_login_using_facebook);
                                                    DialogManager.obtainInstance().showMessage(title, message);
                                                    LoginManager.getInstance().logOut();
                                                } else {
                                                    String accessToken = loginResult.getAccessToken().getToken();
                                                    loginWithFacebookToken(accessToken);
                                                }
                                            } else {
                                                DialogManager.obtainInstance().showError();
                                                LoginManager.getInstance().logOut();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            DialogManager.obtainInstance().showError();
                                            LoginManager.getInstance().logOut();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // The email field is requested explicitly because the check above depends
                        // on it.
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled Facebook login is shown with the same generic error as a
                        // failure.
                        DialogManager.obtainInstance().showError();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        DialogManager.obtainInstance().showError();
                    }
                });
    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The request code 1000 must match the check in handleGoogleSignInResult, or the result is
        // ignored.
        startActivityForResult(signInIntent, 1000);
    }

    private void checkGoogleAccount(String token) {
        // Success goes to onGoogleLoginComplete, and a failure passes its error code to
        // handleGoogleEmailError.
        new GoogleAuthRequest(
                token,
                this::onGoogleLoginComplete,
                this::handleGoogleEmailError
        ).execute(false);
    }

    private void onContinueClicked(View view) {
        // The same offline check guards all three login buttons: without a network, a long toast
        // is shown and no request starts.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.an_error_occurred_please_verify_your_internet_connection_or_try_again_later, Toast.LENGTH_LONG).show();
            return;
        }
        // The email is trimmed here. openVerifyScreen reads the field again and trims it for the verify screen.
        new GenerateCodeRequest(
                emailInput.getText().toString().trim(),
                this::openVerifyScreen,
                this::showEmailError
        ).execute();
    }

    private void onFacebookClicked(View view) {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.an_error_occurred_please_verify_your_internet_connection_or_try_again_later, Toast.LENGTH_LONG).show();
            return;
        }
        // Asks only for the email read permission; the outcome comes back through onActivityResult
        // to the callback from registerFacebookCallback.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    private void onGoogleClicked(View view) {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.an_error_occurred_please_verify_your_internet_connection_or_try_again_later, Toast.LENGTH_LONG).show();
            return;
        }
        startGoogleSignIn();
    }

    private void onTermsClicked(View view) {
        String terms = getString(R.string.terms_of_use);
        // The terms string resource is parsed as a URI and opened by whichever app handles
        // ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(terms)));
    }

    private void openVerifyScreen() {
        // The analytics payload carries the field text untrimmed, and a JSONException is ignored
        // so navigation still happens.
        try {
            JSONObject data = new JSONObject();
            data.put("email", emailInput.getText().toString());
            com.fenbedex.fenbedex.manager.AnalyticsManager.getInstance().sendEvent("loginScreen:login:email", data);
        } catch (JSONException e) {
        }
        startActivity(new Intent(this, VerifyActivity.class)
                .putExtra("email", emailInput.getText().toString().trim())
        );
    }

    private void onFacebookLoginComplete() {
        com.fenbedex.fenbedex.manager.AnalyticsManager.getInstance().trackEvent("loginScreen:login:facebook");
        // NEW_TASK with CLEAR_TASK removes the existing task, so pressing back from the splash
        // screen does not return to login.
        startActivity(new Intent(this, SplashScreenActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        ));
        overridePendingTransition(R.anim.fade_in, R.anim.nothing);
    }

    private void onGoogleLoginComplete() {
        com.fenbedex.fenbedex.manager.AnalyticsManager.getInstance().trackEvent("loginScreen:login:google");
        // Dismisses the dialog still on screen before navigating; the Facebook path does not do
        // this.
        DialogManager.obtainInstance().fadeOutAndDismiss();
        startActivity(new Intent(this, SplashScreenActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
        ));
        overridePendingTransition(R.anim.fade_in, R.anim.nothing);
    }

    private void showEmailError(String error) {
        String title = null;
        String message = null;
        // For example, "MISSING_PARAM" shows the incorrect-email message and
        // "EMAIL_ALREADY_USED_FOR_PRO" shows the professional-account message; any other code
        // shows the generic error.
        if (error.equals("WRONG_MAIL") || error.equals("MISSING_PARAM")) {
            title = getString(R.string.oooooops);
            message = getString(R.string.your_email_seems_incorrect);
        } else if (error.equals("EMAIL_ALREADY_USED_FOR_PRO")) {
            title = getString(R.string.oooooops);
            message = (getString(R.string.this_email_has_already_been_used_for_a_professional_account));
        } else {
            // The generic error is posted to the UI thread, and the return that follows keeps the
            // null title and message from reaching showMessage.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogManager.obtainInstance().showError();
                }
            });
            return;
        }
        DialogManager.obtainInstance().showMessage(title, message);
    }

    private void handleGoogleEmailError(String error) {
        if (error != null && error.equals("EMAIL_ALREADY_USED_FOR_PRO")) {
            String title = getString(R.string.oooooops);
            String message = (getString(R.string.this_email_has_already_been_used_for_a_professional_account));
            // The current dialog is dismissed first so the professional-account message replaces
            // it.
            DialogManager.obtainInstance().fadeOutAndDismiss();
            DialogManager.obtainInstance().showMessage(title, message);
        } else {
            DialogManager.obtainInstance().showError();
        }
        // Both outcomes log out of Facebook and sign out of Google.
        LoginManager.getInstance().logOut();
        signOutGoogle();
    }

    private void signOutGoogle() {
        // When the client is missing or not connected, nothing is signed out.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
        }
    }
}
