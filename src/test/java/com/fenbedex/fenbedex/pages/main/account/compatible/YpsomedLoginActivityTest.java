/*
 * Walks the pump-account link from the compatible pumps list. Turning the row's switch on opens
 * the login screen. There, confirm is refused while the fields are empty, and each later tap shows
 * a different error dialog. Reopening the list, the switch is on, and turning it off clears the
 * stored email but keeps the country. answersOnTheMainThread must run before any request so
 * replies reach the UI thread, and confirm spaces the taps past the button's 2 s lock.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.in;
import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.mainOn;
import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Switch;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.webservices.restapi.YpsomedApi;

import org.junit.Test;

import java.lang.reflect.Field;

import retrofit2.Retrofit;

public class YpsomedLoginActivityTest extends AppFlow {

    /** Retrofit answers on the main thread on a device (its Android platform), on OkHttp's under the JVM: the test posts them as Android does. */
    private static void answersOnTheMainThread() throws Exception {
        // The API singleton's retrofit field is private and static, so reflection is used.
        // getInstance runs first so the field holds a built instance before it is read and
        // rebuilt.
        Field retrofit = YpsomedApi.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        YpsomedApi.getInstance();
        Handler main = new Handler(Looper.getMainLooper());
        // newBuilder keeps the existing configuration and only swaps the callback executor for one
        // that posts to a Handler on the main looper.
        retrofit.set(null, ((Retrofit) retrofit.get(null)).newBuilder().callbackExecutor(main::post).build());
    }

    /** The Ypsomed switch of the compatible pumps, once the link check has answered. */
    private static Switch ypsomedSwitch(Activity pumps, boolean on) {
        // Row 3 of the pump list is the pump whose switch is tested.
        Switch s = row(pumps, R.id.recyclerView, 3).findViewById(R.id.switchLibre);
        // The switch stays disabled until the link check answers. Waiting for it to be enabled and
        // in the expected state keeps the test from toggling it too early.
        await(() -> s.isEnabled() && s.isChecked() == on);
        return s;
    }

    /** The confirm button takes one tap per 2 s. */
    private static void confirm(Activity login) throws InterruptedException {
        // 2100 ms is just past the 2 s lock left by the previous tap.
        Thread.sleep(2100);
        click(login, R.id.btn_confirm);
    }

    @Test
    public void ypsomedSwitchLinksAndUnlinksTheAccount() throws Exception {
        Activity main = mainOn(R.id.menuAccount);
        answersOnTheMainThread();
        in(main, R.id.fragmentAccount, R.id.btnPump).performClick();
        Activity pumps = open(next(main));
        ypsomedSwitch(pumps, false).setChecked(true);
        Activity login = open(next(pumps));
        // This first tap has no earlier tap to wait out. With both fields empty it is refused
        // before any request is made.
        click(login, R.id.btn_confirm);
        awaitDialog(R.string.ypsomed_email_password_empty);
        // The surrounding spaces are trimmed before the email is stored, as the assertion after
        // the next confirm shows.
        type(login, R.id.etEmail, " alice@mylife.example ");
        type(login, R.id.etPassword, "secret");
        confirm(login);
        awaitDialog(R.string.ypsomed_error_connect_201);
        assertEquals("alice@mylife.example", AppState.getInstance().getEmailOfYpsomed(login));
        // The same credentials give the 409 dialog on the second attempt. After the token is
        // replaced with an expired one, the third attempt gives the generic login error.
        confirm(login);
        awaitDialog(R.string.ypsomed_error_409);
        AppState.getInstance().setToken(login, "expired-token");
        confirm(login);
        awaitDialog(R.string.ypsomed_login_error);

        // The reopened list shows the switch already on because the link was stored. Turning it
        // off clears the email while the country stays FRANCE.
        Activity again = CompatibleActivityTest.compatible(R.id.btnPump);
        ypsomedSwitch(again, true).setChecked(false);
        await(() -> AppState.getInstance().getEmailOfYpsomed(again).isEmpty());
        assertEquals(AppState.Country.FRANCE.name(), AppState.getInstance().getCountryOfYpsomed(again));
    }
}
