/*
 * Tests the my-devices screen. devicesWith pairs a product with a serial through AddProductRequest
 * and waits until that device appears in AppState. Only then does it open the screen, so the list
 * includes the device. position maps a serial to its index in getDevices, which the tests also use
 * as its row. The tests change the attached product, delete a device and check that its alarm job
 * is gone, and follow the buy links of the fragment on that screen.
 */
package com.fenbedex.fenbedex.pages.main.account.devices;

import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.choose;
import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.in;
import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.mainOn;
import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.AddProductRequest;
import com.fenbedex.fenbedex.background.notification.AlarmScheduler;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.account.compatible.CompatibleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountDevicesActivityTest extends AppFlow {

    /** My devices, opened from the account tab once the device is paired. */
    private static AccountDevicesActivity devicesWith(int product, String serial, AppState.DeviceType type) throws Exception {
        Activity main = mainOn(R.id.menuAccount);
        // The success callback is empty; completion is detected instead by the serial appearing in
        // AppState's devices.
        new AddProductRequest(product, serial, type, "red", () -> { }, null).execute(false);
        await(() -> position(serial) >= 0);
        in(main, R.id.fragmentAccount, R.id.btnDevices).performClick();
        return open(next(main));
    }

    /**
     * Linear search comparing the serial with each device id; it returns -1 when the serial is
     * absent. The waits therefore read >= 0 for added and < 0 for removed.
     */
    private static int position(String serial) {
        int i = 0;
        for (DiabDevice d : AppState.getInstance().getDevices()) {
            if (serial.equals(d.getId())) return i;
            i++;
        }
        return -1;
    }

    @Test
    public void editAttachesTheNewlyChosenProduct() throws Exception {
        // Product 102 is paired first. After the choice made with indexes 0 and 0, the wait below
        // expects product 101 on the same device.
        AccountDevicesActivity devices = devicesWith(102, "GNA1-0007", AppState.DeviceType.gluconext);
        row(devices, R.id.recyclerView, position("GNA1-0007")).findViewById(R.id.btnEditProduct).performClick();
        choose(devices, 0, 0);
        // The device is looked up by serial on every check rather than by a fixed index.
        await(() -> AppState.getInstance().getDevices().get(position("GNA1-0007")).getProduct().getId() == 101);
    }

    @Test
    public void deleteRemovesTheRowAndTheAlarmOfTheLastClip() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The alarm for this serial is scheduled before pairing, so deleting the device has a
        // pending job to cancel.
        AlarmScheduler.scheduleAlarm(app, jobs, "CS04C-0005");
        AccountDevicesActivity devices = devicesWith(13, "CS04C-0005", AppState.DeviceType.clipsuline);
        RecyclerView list = devices.findViewById(R.id.recyclerView);
        // The count is taken before deleting so exactly one fewer item can be asserted.
        int rows = AppState.getInstance().getDevices().size();
        row(devices, R.id.recyclerView, position("CS04C-0005")).findViewById(R.id.btnDelete).performClick();
        awaitDialog(R.string.do_you_really_want_disassociate_your_device_with_this_product).findViewById(R.id.btnPositive).performClick();
        await(() -> position("CS04C-0005") < 0);
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        // Once the device is disassociated, no job with ALARM_JOB_ID is left pending.
        assertNull(jobs.getPendingJob(AlarmScheduler.ALARM_JOB_ID));
    }

    @Test
    public void buyPageLinksTheShopAndTheCompatiblePens() throws Exception {
        AccountDevicesActivity devices = devicesWith(13, "CS04C-0006", AppState.DeviceType.clipsuline);
        // The first child of the buy fragment's root view is the clip card; its shop button and
        // its find link are tapped in turn.
        View clipCard = ((android.view.ViewGroup) devices.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BuyDevicesFragment).findFirst().get().requireView()).getChildAt(0);
        clipCard.findViewById(R.id.button).performClick();
        // The shop link is the c3_link resource with the utm query for the buy-now campaign
        // appended.
        assertEquals(devices.getString(R.string.c3_link) + "?utm_source=app&utm_medium=android&utm_campaign=buy_now",
                shadowOf(devices).getNextStartedActivity().getDataString());
        clipCard.findViewById(R.id.tvFind).performClick();
        Intent compatible = shadowOf(devices).getNextStartedActivity();
        assertScreen(CompatibleActivity.class.getName(), compatible);
        // The find link opens CompatibleActivity with the pen therapy type as its "type" extra.
        assertEquals(AppState.TherapyType.pen, compatible.getSerializableExtra("type"));
        // A BuyDevicesFragment added with no arguments shows no cards. commitNow makes its view
        // exist before it is read.
        BuyDevicesFragment bare = new BuyDevicesFragment();
        devices.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bare).commitNow();
        assertEquals(0, ((android.view.ViewGroup) bare.requireView()).getChildCount());
    }
}
