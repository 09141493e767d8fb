/*
 * Tests the account tab's outside links, logout and account deletion. The tests that end or delete
 * a session use a new patient from newUser and schedule the sync reminder first.
 * assertSplashThenLogin then checks the result: the splash opened on a cleared task, the token
 * gone, the alarm job gone, and the old token no longer let past the splash.
 * refusedDeletionKeepsTheSession deletes the account through the request first, so the deletion
 * made from the screen is refused and the token must stay.
 */
package com.fenbedex.fenbedex.pages.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Intent;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.DeleteAccountRequest;
import com.fenbedex.fenbedex.background.notification.AlarmScheduler;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.login.LoginActivity;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.MainFlow;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;

import org.junit.Test;

public class AccountFragmentTest extends MainFlow {

    @Test
    public void shopTermsAndPrivacyOpenTheirPages() throws Exception {
        MainActivity main = main(ALICE);
        click(main, R.id.btnContactUs);
        click(main, R.id.btnShop);
        // The shop link is the store URL with the app's utm query appended, read from the started
        // intent's data.
        assertEquals(app().getString(R.string.store_link) + "?utm_source=app&utm_medium=android&utm_campaign=shop", next(main).getDataString());
        AccountConsentManagementActivity consent = fromAccount(main, R.id.btnConsentManagement);
        click(consent, R.id.btnTerms);
        assertEquals(app().getString(R.string.terms_of_use), next(consent).getDataString());
        click(consent, R.id.btnPrivacy);
        assertEquals(app().getString(R.string.privacy_policy), next(consent).getDataString());
    }

    /** Logged out: the session and the sync reminder are gone here and on the server, the splash opens. */
    @Test
    public void logoutEndsTheSession() throws Exception {
        String token = newUser("sam@example.com", "Sam");
        MainActivity main = main(token);
        // Schedules the reminder job so the final check can show that logout removed it.
        AlarmScheduler.scheduleAlarm(app(), app().getSystemService(JobScheduler.class), "CS04C0002");
        click(main, R.id.btnLogout);
        // Logout asks for confirmation; the positive button carries it out.
        clickPositive();
        assertSplashThenLogin(next(main), token);
    }

    @Test
    public void deletedAccountCannotSignInAgain() throws Exception {
        String token = newUser("tess@example.com", "Tess");
        AccountConsentManagementActivity consent = fromAccount(main(token), R.id.btnConsentManagement);
        AlarmScheduler.scheduleAlarm(app(), app().getSystemService(JobScheduler.class), "CS04C0002");
        click(consent, R.id.btnDelete);
        clickPositive();
        // After the deletion is confirmed, a notice that deletion is still processing must also be
        // dismissed before the splash opens.
        awaitDialog(R.string.deleting_account_is_processing_please_wait_for_a_minute_and_try_to_login_later);
        clickPositive();
        assertSplashThenLogin(next(consent), token);
    }

    /** A deletion the server refuses (here: the account was already deleted from another phone) keeps the session. */
    @Test
    public void refusedDeletionKeepsTheSession() throws Exception {
        String token = newUser("ugo@example.com", "Ugo");
        AccountConsentManagementActivity consent = fromAccount(main(token), R.id.btnConsentManagement);
        boolean[] deleted = {false};
        // Deletes the account directly through the request and waits for its success, so the
        // screen's own attempt meets an account already gone.
        new DeleteAccountRequest(() -> deleted[0] = true, error -> { }).execute(false);
        await(() -> deleted[0]);
        click(consent, R.id.btnDelete);
        clickPositive();
        awaitDialog(R.string.an_error_occurred_please_check_your_internet_connection_or_try_again_later);
        // The failed deletion leaves the stored token unchanged.
        assertEquals(token, AppState.getInstance().getToken(app()));
    }

    private static void assertSplashThenLogin(Intent splash, String oldToken) throws Exception {
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // The splash starts with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays under it.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(AppState.getInstance().getToken(app()));
        // No job may remain pending under AlarmScheduler.ALARM_JOB_ID.
        assertNull(app().getSystemService(JobScheduler.class).getPendingJob(AlarmScheduler.ALARM_JOB_ID));
        // Putting the old token back shows the server side: the splash sends that token to login
        // instead of the main screen.
        AppState.getInstance().setToken(app(), oldToken);
        assertEquals(LoginActivity.class.getName(), next(open(SplashScreenActivity.class)).getComponent().getClassName());
    }
}
