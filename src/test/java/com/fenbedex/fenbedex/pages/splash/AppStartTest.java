/*
 * Starts the app from SplashScreenActivity and follows the screens it opens, one Intent at a time,
 * through AppFlow's open and next. It covers four cases: a stored token the server accepts, one it
 * refuses, a newer server version, and a fresh account created through Google sign-in. Each case
 * seeds AppState or the package manager before the splash opens.
 */
package com.fenbedex.fenbedex.pages.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.auth.GoogleAuthRequest;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.login.AcceptCGUActivity;
import com.fenbedex.fenbedex.pages.login.CreateAccountPart1Activity;
import com.fenbedex.fenbedex.pages.login.CreateAccountPart2Activity;
import com.fenbedex.fenbedex.pages.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app started from its launcher screen against the server replacement (the README's start command). */
public class AppStartTest extends AppFlow {

    @Test
    public void storedTokenOpensMainWithTheUsersData() throws Exception {
        AppState.getInstance().setToken(RuntimeEnvironment.getApplication(), "seed-token-alice");
        // next returns the Intent the splash starts; opening it must give the main screen, after
        // which AppState holds the user's data.
        assertEquals(MAIN, open(next(open(SplashScreenActivity.class))).getClass().getName());
        AppState state = AppState.getInstance();
        assertEquals("Alice", state.getPrimaryConfig().getProfile().getFirstName());
        // All six collections must be non-empty; the assertion fails if any one is empty.
        assertFalse(state.getRecords().isEmpty() || state.getHighlights().isEmpty() || state.getNotes().isEmpty()
                || state.getLogs().isEmpty() || state.getReminders().isEmpty() || state.getItemsById().isEmpty());
    }

    @Test
    public void refusedStoredTokenIsDroppedForTheLoginScreen() {
        AppState.getInstance().setToken(RuntimeEnvironment.getApplication(), "revoked-token");
        // The refused token sends the splash straight to login and is removed from storage.
        assertScreen(LoginActivity.class.getName(), next(open(SplashScreenActivity.class)));
        assertNull(AppState.getInstance().getToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void newerServerVersionAsksForAnUpdate() {
        // Lowers the installed versionCode to 62 so the server's version counts as newer and the
        // splash shows the update dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.fenbedex.fenbedex").versionCode = 62;
        AppState.getInstance().setToken(RuntimeEnvironment.getApplication(), "seed-token-alice");
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        awaitDialog(R.string.update_msg).findViewById(R.id.btnPositive).performClick();
        // Confirming opens the store page for the app's own package id.
        assertEquals("market://details?id=com.fenbedex.fenbedex", shadowOf(splash).getNextStartedActivity().getDataString());
        // No second activity is started after the store link.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void newAccountIsSetUpThenOpensMain() throws Exception {
        // Signs in a new address against the server; the empty callbacks leave the test to wait on
        // the stored token instead.
        new GoogleAuthRequest("carol@example.com", () -> { }, error -> { }).execute(false);
        await(() -> AppState.getInstance().getToken(RuntimeEnvironment.getApplication()) != null);

        Intent cgu = next(open(SplashScreenActivity.class));
        // A new account goes to the terms screen first.
        assertEquals(AcceptCGUActivity.class.getName(), cgu.getComponent().getClassName());
        Activity accept = open(cgu);
        ((CheckBox) accept.findViewById(R.id.cbPromo)).setChecked(true);
        click(accept, R.id.btnAccept);

        Activity identity = open(next(accept));
        assertEquals(CreateAccountPart1Activity.class, identity.getClass());
        type(identity, R.id.editName, "Petit");
        type(identity, R.id.editFirstname, "Carol");
        click(identity, R.id.btnBirthdate);
        // DatePicker months count from zero, so updateDate(1990, 4, 17) below sets 17 May 1990.
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1990, 4, 17);
        date.findViewById(R.id.btnPositive).performClick();
        click(identity, R.id.btnNext);

        Activity diabetes = open(next(identity));
        assertEquals(CreateAccountPart2Activity.class, diabetes.getClass());
        click(diabetes, R.id.btnDiabetType);
        // Accepts the diabetes type dialog with its preselected choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        type(diabetes, R.id.editGlucoseLow, "70");
        type(diabetes, R.id.editGlucoseHigh, "180");
        type(diabetes, R.id.editYearDiagnosis, "2010");
        type(diabetes, R.id.editHeight, "168");
        click(diabetes, R.id.btnSave);

        // The screen opened after saving forwards once more before the main screen appears.
        assertScreen(MAIN, next(open(next(diabetes))));
        assertEquals("Carol", AppState.getInstance().getPrimaryConfig().getProfile().getFirstName());
    }
}
