/*
 * Drives the login flow end to end under Robolectric against the test server, through the email
 * path with its mailed code, the no-network guard, and Google and Facebook sign-in. Each test
 * steps through real activities with the inherited helpers, then asserts the dialog, toast or next
 * screen that results. For Google and Facebook, the provider's own activity never runs.
 * googleLogin and facebookLogin catch the intent the app started and answer it with a built result
 * through receiveResult. For Facebook, the GraphMe shadow replaces the profile request with the
 * JSON in its static field. facebookLogin sets that field before each click, so it must be set
 * before the app asks for the profile.
 */
package com.fenbedex.fenbedex.pages.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.TestServer;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

public class LoginActivityTest extends AppFlow {
    /**
     * SPLASH is compared with the class name of the next started intent. PRO is an address the
     * server already holds as a professional account, as the dialog it triggers shows.
     */
    private static final String SPLASH = SplashScreenActivity.class.getName(), PRO = "claire.martin@care.example";

    @Test
    public void logsInByEmailWithTheMailedCode() throws Exception {
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        // On first open the splash asks for a region before going on, so the test must answer this
        // dialog before the login screen exists.
        Dialog regions = awaitDialog(R.string.before_opening_your_account_please_select_your_region_of_residence);
        ((NumberPicker) regions.findViewById(R.id.picker)).setValue(2);
        // Confirming stores the picked country; picker value 2 must come out as "DZ", as asserted
        // next.
        regions.findViewById(R.id.btnPositive).performClick();
        assertEquals("DZ", AppState.getInstance().getCountryOfResidence(splash));
        LoginActivity login = open(next(splash));
        // Continue with the email field still empty is refused first.
        click(login, R.id.btnContinue);
        awaitDialog(R.string.your_email_seems_incorrect);
        type(login, R.id.etEmail, PRO);
        click(login, R.id.btnContinue);
        awaitDialog(R.string.this_email_has_already_been_used_for_a_professional_account);

        // Only a patient address gets past Continue and opens the verification screen.
        type(login, R.id.etEmail, "alice.durand@patients.example");
        click(login, R.id.btnContinue);
        Activity verify = open(next(login));
        // Resending asks for confirmation first, hence the click on the latest dialog's positive
        // button.
        click(verify, R.id.tvReSend);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        awaitDialog(R.string.a_new_email_has_just_been_sent_to_you);
        // Two mails exist by now: one from Continue and one from the resend, so the wait is for
        // the second.
        String code = mailedCode("alice.durand@patients.example", 2);
        // Builds a wrong but well-formed code: "0042" gives 42 + 1 = 43, formatted "0043". "9999"
        // wraps to 10000 % 10000 = 0, formatted "0000".
        type(verify, R.id.etVerify, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(verify, R.id.tvConfirm);
        awaitDialog(R.string.your_code_seems_incorrect);

        click(verify, R.id.tvReSend);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // The third mail carries the latest code, which is the one that must be accepted.
        code = mailedCode("alice.durand@patients.example", 3);
        type(verify, R.id.etVerify, code);
        // The code fills one box per digit, so for "1234" the fourth box shows substring(3) = "4".
        assertEquals(code.substring(3), ((TextView) verify.findViewById(R.id.tvNum4)).getText().toString());
        click(verify, R.id.tvConfirm);
        // The screen after verification leads on to MAIN.
        assertScreen(MAIN, next(open(next(verify))));
    }

    @Test
    public void noNetworkStopsSignInWithAToast() {
        LoginActivity login = open(LoginActivity.class);
        // With no active network the Google button must stop before starting any activity.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(login, R.id.btnGoogle);
        assertEquals(login.getString(R.string.an_error_occurred_please_verify_your_internet_connection_or_try_again_later), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logsInWithGoogleUnlessTheAccountIsAProfessionals() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // The professional address is refused even through Google, with the same dialog as the
        // email path.
        googleLogin(login, PRO);
        awaitDialog(R.string.this_email_has_already_been_used_for_a_professional_account);
        googleLogin(login, "gus@example.com");
        // An accepted Google account returns to the splash with a session token stored.
        assertScreen(SPLASH, next(login));
        assertNotNull(AppState.getInstance().getToken(login));
    }

    @Test
    @Config(shadows = GraphMe.class)
    public void logsInWithFacebookOnlyWithAnEmailNotWhenCancelled() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btnFacebook);
        // A cancelled Facebook result, with no data, must end in the error dialog.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        awaitDialog(R.string.an_error_occurred_please_check_your_internet_connection_or_try_again_later);
        // A profile without an email is refused, even though the token itself is valid.
        facebookLogin(login, new JSONObject().put("id", "7"));
        awaitDialog(R.string.email_is_missing_from_your_facebook_profile_please_setup_your_email_in_order_to_login_using_facebook);
        facebookLogin(login, new JSONObject().put("id", "7").put("email", "fay@example.com"));
        assertScreen(SPLASH, next(login));
        assertNotNull(AppState.getInstance().getToken(login));
    }

    /** The code the server mailed to the address, once it has mailed that many. */
    private static String mailedCode(String email, int count) {
        // The server's output has one line per mail, in the form "code for <email>: <code>".
        String prefix = "code for " + email + ": ";
        // Polls until at least count such lines exist for this address, so the caller names which
        // mail it waits for.
        await(() -> TestServer.output.stream().filter(l -> l.startsWith(prefix)).count() >= count);
        // reduce((a, b) -> b) keeps the last matching line, which is the newest code; the prefix
        // is cut off.
        return TestServer.output.stream().filter(l -> l.startsWith(prefix)).reduce((a, b) -> b).get().substring(prefix.length());
    }

    /** Google's part: the account picked, with the server auth code the app asked for. */
    private static void googleLogin(LoginActivity login, String email) throws Exception {
        // The click makes the app start the sign-in intent, which is taken back here and answered
        // directly.
        click(login, R.id.btnGoogle);
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // The account is built from JSON with the email also used as the server auth code.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("email", email).put("serverAuthCode", email)
                .put("expirationTime", "0").put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", email).toString());
        // The account goes back under the "googleSignInAccount" extra with RESULT_OK, as if picked
        // in the sign-in screen.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    /** Facebook's part: the login activity hands back a token for the profile me. */
    private static void facebookLogin(LoginActivity login, JSONObject me) throws Exception {
        // GraphMe reads this field when the SDK runs the profile request, so it must be set before
        // the click.
        GraphMe.me = me;
        click(login, R.id.btnFacebook);
        Intent started = shadowOf(login).getNextStartedActivity();
        // The login request the SDK packed into the started intent supplies the application id and
        // permissions, so the token below matches what was asked.
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken token = new AccessToken("fb-" + me.optString("email"), request.getApplicationId(), me.getString("id"), request.getPermissions(), null, null, null, null, null, null);
        // The result is wrapped as a token result under RESULT_KEY, where LoginFragment looks for
        // it.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
    }

    /** Facebook's Graph API: /me answers the test's profile with HTTP 200, later on the main thread as the SDK does. */
    @Implements(GraphRequest.class)
    public static class GraphMe {
        /**
         * Shared between facebookLogin, which writes it, and executeAsync, which reads it.
         */
        static JSONObject me;
        @RealObject
        GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() throws Exception {
            // A connection stub that only reports HTTP 200 and never touches the network;
            // GraphResponse needs one.
            HttpURLConnection ok = new HttpURLConnection(new URL("https://graph.facebook.com/me")) {
                @Override public int getResponseCode() { return 200; }
                @Override public void connect() { }
                @Override public void disconnect() { }
                @Override public boolean usingProxy() { return false; }
            };
            // The profile is captured now, so a later change to me cannot alter the response
            // already posted.
            JSONObject answer = me;
            // The callback is posted rather than called, so it runs when the main looper next
            // idles, after executeAsync has returned.
            new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(new GraphResponse(request, ok, answer.toString(), answer)));
            return null;
        }
    }
}
