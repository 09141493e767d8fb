/*
 * Reaches MainActivity through the splash with a stored token and exercises device paths from its
 * tabs. These are picking a meter product for a new record, pairing prompts raised by faked
 * Bluetooth scan broadcasts, and the reminder shown when the last sync is over two days old. The
 * helpers open main on a chosen tab and reach views inside its fragments and lists. They also walk
 * the two-level brand-then-product picker, feeding each activity result back by hand because
 * Robolectric records started activities without running them.
 */
package com.fenbedex.fenbedex.pages.synchronize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.background.notification.AlarmScheduler;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.e.h.Brand;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Device jobs reached from MainActivity: a product picked for a record, a scanned device, the sync reminder. */
public class DeviceFlowTest extends AppFlow {

    /** MainActivity opened from the launcher with Alice's stored token, on the given tab. */
    public static Activity mainOn(int tab) throws Exception {
        // Without this token the splash would route to login instead of main.
        AppState.getInstance().setToken(RuntimeEnvironment.getApplication(), "seed-token-alice");
        Activity main = open(next(open(SplashScreenActivity.class)));
        ((BottomNavigationView) main.findViewById(R.id.tabbar)).setSelectedItemId(tab);
        return main;
    }

    /** View id of the main screen's fragment. */
    public static View in(Activity main, int fragment, int id) {
        // requireView throws if the fragment in that container has no view yet.
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(fragment).requireView().findViewById(id);
    }

    /** Row i of the screen's list, laid out. */
    public static View row(Activity a, int list, int i) {
        RecyclerView rv = a.findViewById(list);
        // RecyclerView binds no rows until measured and laid out; a 1000 by 4000 frame gives the
        // first rows holders, while positions outside it return null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Picks brand row b then product row p in the chooser started for a result, and hands the pick back to the caller. */
    public static void choose(Activity caller, int b, int p) throws Exception {
        // Each picker is opened from its recorded Intent. Results are then passed back innermost
        // first: products to brands, then brands to the caller.
        ShadowActivity.IntentForResult chooser = shadowOf(caller).getNextStartedActivityForResult();
        Activity brands = open(chooser.intent);
        row(brands, R.id.recyclerView, b).findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(brands).getNextStartedActivityForResult();
        Activity products = open(pick.intent);
        row(products, R.id.recyclerView, p).findViewById(R.id.image).performClick();
        // Products hands its pick to brands, which only then has a result of its own for the
        // caller.
        shadowOf(brands).receiveResult(pick.intent, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        shadowOf(caller).receiveResult(chooser.intent, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
    }

    @Test
    public void productChosenForARecordComesBackToTheRecordTab() throws Exception {
        Activity main = mainOn(R.id.menuRecord);
        in(main, R.id.fragmentRecord, R.id.btnDeviceGlucose).performClick();
        choose(main, 0, 0);
        ((EditText) in(main, R.id.fragmentRecord, R.id.editGlucose)).getText().insert(0, "123");
        in(main, R.id.fragmentRecord, R.id.btnSave).performClick();
        // Brand row 0 then product row 0 is product 101, so the saved glucose record must
        // reference it.
        await(() -> AppState.getInstance().getDiabRecords().stream().anyMatch(r -> r.getGlucoseData() != null
                && r.getGlucoseData().getProduct() != null && r.getGlucoseData().getProduct().getId() == 101));
    }

    private static void found(String name, String address) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        // Shaped like the scan service's local broadcast: result code 10 with the found
        // BluetoothDevice as data.
        Intent update = new Intent("TraceServiceImpl.UPDATE").putExtra("result_code", 10).putExtra("data", d);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(update);
    }

    @Test
    public void scannedDevicesArePromptedForPairing() throws Exception {
        Activity main = mainOn(R.id.menuDashboard);
        // The scale is confirmed in a dialog, then stored with product 140.
        found("Digital Scale 01", "00:11:22:33:44:01");
        awaitDialog(R.string.synchronization_is_successful_when_your_weight_measurement_appears_on_the_dashboard)
                .findViewById(R.id.btnPositive).performClick();
        await(() -> AppState.getInstance().getDevices().stream().anyMatch(d -> "Digital Scale 01".equals(d.getId()) && d.getProduct().getId() == 140));
        // Runs the main looper one second ahead so delayed work from this prompt completes before
        // the next scan result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // This device must be attached to a product first: confirming starts ChooseBrandActivity
        // with it as the device extra.
        found("CS04C-0042", "00:11:22:33:44:02");
        awaitDialog(R.string.please_attach_this_device_to_a_product_before_using_it).findViewById(R.id.btnPositive).performClick();
        Intent pairing = next(main);
        assertScreen(ChooseBrandActivity.class.getName(), pairing);
        assertEquals("CS04C-0042", ((DiabDevice) pairing.getSerializableExtra("device")).getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A meter is offered its brand's products: the app names the brand by id.
        found("CareSens 0815", "00:11:22:33:44:03");
        awaitDialog(R.string.please_select_your_blood_glucose_meter).findViewById(R.id.btnPositive).performClick();
        // The started Intent's brand extra is the one named i-SENS.
        assertEquals("i-SENS", ((Brand) next(main).getSerializableExtra("brand")).getName());
    }

    @Test
    public void syncOlderThanTwoDaysRemindsAndReschedulesTheAlarm() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 49 hours ago, just past two days.
        AppState.getInstance().setSyncTime(app, System.currentTimeMillis() - 49 * 3600_000L);
        AppState.getInstance().setSyncDeviceId(app, "CS04C-0001");
        mainOn(R.id.menuDashboard);
        // Main's own start-up dialogs (location, Google Fit) open above the reminder.
        String reminder = app.getString(R.string.your_lookbook_needs_to_sync_with_your_clipsulin);
        // Finds the reminder among all shown dialogs by its subtitle text; get throws if none
        // matches.
        ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.subtitle) != null
                && reminder.contentEquals(((TextView) d.findViewById(R.id.subtitle)).getText())).findFirst().get()
                .findViewById(R.id.btnPositive).performClick();
        // Confirming resets the sync time to now, within a minute.
        assertTrue(System.currentTimeMillis() - AppState.getInstance().getSyncTime(app) < 60_000);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The alarm job is rescheduled carrying the stored sync device id.
        assertEquals("CS04C-0001", jobs.getPendingJob(AlarmScheduler.ALARM_JOB_ID).getExtras().getString("device_id"));
    }
}
