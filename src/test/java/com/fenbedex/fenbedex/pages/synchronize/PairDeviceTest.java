/*
 * Tests the pairing screens directly, without AppFlow. The first test starts TestServer, logs in
 * and loads glucometer products through a RequestChain. It then walks ChooseBrandActivity,
 * ChooseProductActivity and ConfirmSynchronizeDeviceActivity for a gluconext device until AppState
 * holds it with the chosen product. The second test needs no server and checks that tapping the
 * same color sticker twice shows, then hides, its mask.
 */
package com.fenbedex.fenbedex.pages.synchronize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.TestServer;
import com.fenbedex.fenbedex.api.request.GetProductsRequest;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.account.devices.AccountDevicesActivity;
import com.fenbedex.fenbedex.webservices.RequestChain;
import com.fenbedex.fenbedex.webservices.TokenRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PairDeviceTest {
    @After
    public void stop() {
        // Runs after each test, whether or not it started the server: the client is disconnected
        // first, then the server stopped.
        WebservicesManager.getInstance().disconnect();
        TestServer.stop();
    }

    /** Row i of the screen's list, laid out. */
    private static View row(Activity a, int list, int i) {
        // RecyclerView binds no rows until measured and laid out; positions outside the 1000 by
        // 4000 frame return null.
        RecyclerView rv = a.findViewById(list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps the picture of row i of the screen's list and returns the screen it starts. */
    private static Intent tap(Activity a, int i) {
        row(a, R.id.recyclerView, i).findViewById(R.id.image).performClick();
        // Returns null if the tap started no activity.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void gluconextIsPairedWithTheChosenMeter() throws Exception {
        TestServer.start();
        List<String> done = new ArrayList<>();
        RequestChain chain = new RequestChain();
        chain.addRequest(new TokenRequest("seed-token-alice", new TokenRequest.TokenCallback() {
            public void onComplete() { }
            public void onFailure(String error) { done.add(error); }
        }, null));
        chain.addRequest(new GetProductsRequest(AppState.TherapyType.glucometer, brands -> {
            // The products are kept as AppState highlights for the brand screen opened below.
            AppState.getInstance().setHighlights(brands);
            done.add("products");
        }, done::add));
        chain.start(false);
        // Either callback ends the wait: a failure adds its error, success adds "products".
        TestServer.await(() -> !done.isEmpty());

        DiabDevice gluconext = new DiabDevice();
        gluconext.setId("GNI1-0042");
        gluconext.setType(AppState.DeviceType.gluconext);
        // The device and a screen class travel as extras into the brand chooser and on through the
        // picks.
        Intent i = new Intent().putExtra("device", gluconext).putExtra("activity_class", AccountDevicesActivity.class);
        Activity brands = Robolectric.buildActivity(ChooseBrandActivity.class, i).setup().get();
        Activity products = Robolectric.buildActivity(ChooseProductActivity.class, tap(brands, 0)).setup().get();
        Intent confirmIntent = tap(products, 0);
        // Brand row 0, then product row 0, is product 101.
        assertEquals(101, ((com.fenbedex.fenbedex.e.h.Product) confirmIntent.getSerializableExtra("product")).getId());

        // Bluetooth is enabled before the confirm screen is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity confirm = Robolectric.buildActivity(ConfirmSynchronizeDeviceActivity.class, confirmIntent).setup().get();
        // A gluconext device hides the insulin section.
        assertEquals(View.GONE, confirm.findViewById(R.id.layoutInsulin).getVisibility());
        confirm.findViewById(R.id.btnConfirm).performClick();
        // Polls until AppState lists the device with product 101.
        TestServer.await(() -> AppState.getInstance().getDevices().stream().anyMatch(d -> "GNI1-0042".equals(d.getId()) && d.getProduct().getId() == 101));
    }

    @Test
    public void tappingTheChosenStickerAgainClearsTheChoice() {
        DiabDevice clip = new DiabDevice();
        clip.setId("CS04C-0001");
        clip.setType(AppState.DeviceType.clipsuline);
        // An empty Product is enough for the screen to build its sticker list.
        com.fenbedex.fenbedex.e.h.Product pen = new com.fenbedex.fenbedex.e.h.Product();
        Intent i = new Intent().putExtra("device", clip).putExtra("product", pen);
        Activity confirm = Robolectric.buildActivity(ConfirmSynchronizeDeviceActivity.class, i).setup().get();
        // The first tap on row 2 selects it and shows its mask.
        row(confirm, R.id.colorList, 2).performClick();
        assertEquals(View.VISIBLE, row(confirm, R.id.colorList, 2).findViewById(R.id.ivMask).getVisibility());
        // A second tap on the same row clears the choice.
        row(confirm, R.id.colorList, 2).performClick();
        // Cleared means INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(confirm, R.id.colorList, 2).findViewById(R.id.ivMask).getVisibility());
    }
}
