/*
 * Base activity for Google sign-in and Google Fit access that reports outcomes through one
 * optional FitResultCallback as an action code plus a success flag. onCreate builds the fitness
 * options for step count deltas and nutrition, then the sign-in client, and then calls onFitReady,
 * so subclasses start sign-in or permission checks from there or later. Sign-in and the fitness
 * consent screen run as activities whose results return through onActivityResult, keyed by request
 * codes 9001, 9002 and 9000. Sign-out and revoke report from task completion listeners, and
 * results are dropped while no callback is set.
 */
package com.fenbedex.fenbedex.views.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenbedex.fenbedex.manager.AppState;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.Intrinsics;

public abstract class GoogleFitActivity extends BaseActivity {
    /**
     * Built in onCreate; the methods that read it throw the uninitialized-property exception if
     * they are called before then.
     */
    private FitnessOptions fitnessOptions;
    /**
     * Optional receiver of results; each reporting path checks it for null first, so results that
     * arrive while it is unset are lost rather than queued.
     */
    private FitResultCallback resultCallback;
    private GoogleSignInClient signInClient;

    /**
     * Action codes: 0 sign-in, 1 sign-out, 2 revoke access, 3 fitness permissions.
     */
    public interface FitResultCallback {
        void onFitResult(int action, boolean success);
    }

    /**
     * Called last in onCreate, after fitnessOptions and signInClient are assigned, so an override
     * may call signIn, checkFitAccess or the other methods right away.
     */
    public abstract void onFitReady();

    /**
     * getResult throws ApiException when sign-in failed, and that is reported as action 0 with
     * false for either request code. On success, request 9001 reports action 0 with true, while
     * 9002 only reads the server auth code and reports nothing.
     */
    private final void handleSignInResult(int requestCode, Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            FitResultCallback fitResultCallback = this.resultCallback;
            if (fitResultCallback != null) {
                if (requestCode != 9001) {
                    if (requestCode == 9002) {
                        Intrinsics.checkNotNull(account);
                        account.getServerAuthCode();
                    }
                } else {
                    Intrinsics.checkNotNull(fitResultCallback);
                    fitResultCallback.onFitResult(0, true);
                }
            }
        } catch (ApiException e) {
            Log.w("GoogleActivity", Intrinsics.stringPlus("signInResult:failed code=", Integer.valueOf(e.getStatusCode())));
            FitResultCallback fitResultCallback2 = this.resultCallback;
            if (fitResultCallback2 == null) {
                return;
            }
            Intrinsics.checkNotNull(fitResultCallback2);
            fitResultCallback2.onFitResult(0, false);
        }
    }

    /**
     * Opens the Fit consent screen for the last signed-in account under request code 9000; the
     * answer comes back in onActivityResult as action 3.
     */
    private final void requestFitPermissions() {
        Log.d("TESTGF", "request GFP");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        FitnessOptions options = this.fitnessOptions;
        if (options != null) {
            GoogleSignIn.requestPermissions(this, 9000, account, options);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mFitnessOptions");
            throw null;
        }
    }

    /**
     * Checks the fitness options against the account that was last signed in as seen from the
     * given context, rather than from this activity.
     */
    public final boolean hasFitAccess(Context context) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        FitnessOptions options = this.fitnessOptions;
        if (options != null) {
            return GoogleSignIn.hasPermissions(account, options);
        }
        Intrinsics.throwUninitializedPropertyAccessException("mFitnessOptions");
        throw null;
    }

    /**
     * When permissions are already granted, reports action 3 with true at once; otherwise it
     * starts the consent flow and reports later from onActivityResult. Any exception, including
     * the uninitialized-options one, is logged and swallowed, so no callback fires in that case.
     */
    public final void checkFitAccess() {
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            FitnessOptions options = this.fitnessOptions;
            if (options != null) {
                if (!GoogleSignIn.hasPermissions(account, options)) {
                    requestFitPermissions();
                    return;
                }
                FitResultCallback fitResultCallback = this.resultCallback;
                if (fitResultCallback == null) {
                    return;
                }
                Intrinsics.checkNotNull(fitResultCallback);
                fitResultCallback.onFitResult(3, true);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("mFitnessOptions");
            throw null;
        } catch (Exception e) {
            Log.e("GoogleActivity", Intrinsics.stringPlus("error: ", e.getMessage()));
        }
    }

    /**
     * Uses a separate client whose options carry the fitness extension, rather than signInClient,
     * and reports action 2 with the task's success when the revoke completes.
     */
    public final void revokeAccess() {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder();
        FitnessOptions options = this.fitnessOptions;
        if (options != null) {
            builder.addExtension(options);
            GoogleSignIn.getClient(this, builder.build()).revokeAccess().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    Intrinsics.checkNotNullParameter(task, "task");
                    if (GoogleFitActivity.this.resultCallback == null) {
                        return;
                    }
                    GoogleFitActivity.FitResultCallback fitResultCallback = GoogleFitActivity.this.resultCallback;
                    Intrinsics.checkNotNull(fitResultCallback);
                    fitResultCallback.onFitResult(2, task.isSuccessful());
                }
            });
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mFitnessOptions");
        throw null;
    }

    public final void setResultCallback(FitResultCallback fitResultCallback) {
        Intrinsics.checkNotNullParameter(fitResultCallback, "callback");
        this.resultCallback = fitResultCallback;
    }

    /**
     * Returns AppState's shouldShowGoogleFitPrompt answer for this activity as is; no sign-in or
     * permission state is checked here.
     */
    public final boolean isGoogleLinked() {
        return AppState.getInstance().shouldShowGoogleFitPrompt(this);
    }

    /**
     * An existing signed-in account short-circuits to action 0 with true and shows no UI;
     * otherwise the sign-in screen is launched under 9001 and handled by onActivityResult.
     */
    public final void signIn() {
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            FitResultCallback fitResultCallback = this.resultCallback;
            if (fitResultCallback == null) {
                return;
            }
            Intrinsics.checkNotNull(fitResultCallback);
            fitResultCallback.onFitResult(0, true);
            return;
        }
        GoogleSignInClient client = this.signInClient;
        if (client != null) {
            Intent signInIntent = client.getSignInIntent();
            Intrinsics.checkNotNullExpressionValue(signInIntent, "mGoogleSignInClient.signInIntent");
            startActivityForResult(signInIntent, 9001);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mGoogleSignInClient");
        throw null;
    }

    /**
     * Signs out through signInClient and reports action 1 with the task's success once it
     * completes.
     */
    public final void signOut() {
        GoogleSignInClient client = this.signInClient;
        if (client != null) {
            client.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
                    Intrinsics.checkNotNullParameter(task, "task");
                    if (GoogleFitActivity.this.resultCallback == null) {
                        return;
                    }
                    GoogleFitActivity.FitResultCallback fitResultCallback = GoogleFitActivity.this.resultCallback;
                    Intrinsics.checkNotNull(fitResultCallback);
                    fitResultCallback.onFitResult(1, task.isSuccessful());
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("mGoogleSignInClient");
            throw null;
        }
    }

    /**
     * Requests 9001 and 9002 are parsed into a sign-in task and passed to handleSignInResult.
     * Request 9000 reports action 3, true only when resultCode is -1 (RESULT_OK). Any other
     * request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (!(requestCode == 9001)) {
            if (!(requestCode == 9002)) {
                if (requestCode == 9000) {
                    FitResultCallback fitResultCallback = this.resultCallback;
                    if (fitResultCallback == null) {
                        return;
                    }
                    Intrinsics.checkNotNull(fitResultCallback);
                    fitResultCallback.onFitResult(3, resultCode == -1);
                    return;
                }
                return;
            }
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
        Intrinsics.checkNotNullExpressionValue(task, "task");
        handleSignInResult(requestCode, task);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before onFitReady below, because the permission, access and revoke methods read
        // these options.
        FitnessOptions.Builder fitnessBuilder = FitnessOptions.builder();
        fitnessBuilder.addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0);
        fitnessBuilder.addDataType(DataType.TYPE_NUTRITION, 0);
        FitnessOptions options = fitnessBuilder.build();
        Intrinsics.checkNotNullExpressionValue(options, "FitnessOptions.builder()\u2026\n                .build()");
        this.fitnessOptions = options;
        // The sign-in client asks for email on top of default sign-in and carries no fitness
        // extension; Fit permissions are requested separately in requestFitPermissions.
        GoogleSignInOptions.Builder signInBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        signInBuilder.requestEmail();
        GoogleSignInOptions gso = signInBuilder.build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
        Intrinsics.checkNotNullExpressionValue(client, "GoogleSignIn.getClient(this, gso)");
        this.signInClient = client;
        onFitReady();
    }
}
