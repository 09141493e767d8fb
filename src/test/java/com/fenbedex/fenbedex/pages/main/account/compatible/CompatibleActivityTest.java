/*
 * Exercises the compatible-device screens reached from the account tab. Each test opens the screen
 * for one device button through compatible, then drives its list or panels. The pen list is
 * filtered by search text, and its rows start a view intent. The meter screen shows and hides a
 * shop panel, and a CGM row opens a tutorial dialog fragment. CompatibleItems is checked directly
 * against an empty glucometer group, which the test swaps into AppState and then puts back.
 */
package com.fenbedex.fenbedex.pages.main.account.compatible;

import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.in;
import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.mainOn;
import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.e.h.Brand;
import com.fenbedex.fenbedex.manager.AppState;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CompatibleActivityTest extends AppFlow {

    /**
     * Package-private so the pump login test can reuse it. It clicks the given button inside the
     * account fragment of the main screen and opens the activity that click started.
     */
    static FragmentActivity compatible(int button) throws Exception {
        Activity main = mainOn(R.id.menuAccount);
        in(main, R.id.fragmentAccount, button).performClick();
        return open(next(main));
    }

    @Test
    public void penListIsSearchedAndLinksItsTutorial() throws Exception {
        FragmentActivity pens = compatible(R.id.btnPen);
        assertEquals(pens.getString(R.string.compatible_insulin_pens), ((TextView) pens.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = pens.findViewById(R.id.recyclerView);
        // The full pen catalogue gives six rows, and the search "lantus" keeps two of them.
        assertEquals(6, list.getAdapter().getItemCount());
        type(pens, R.id.editSearchDevice, "lantus");
        assertEquals(2, list.getAdapter().getItemCount());
        type(pens, R.id.editSearchDevice, "none such");
        // With no match the adapter count is not asserted. Instead the list is measured and laid
        // out at 1000 by 4000, so its child count reflects the rows actually drawn, which must be
        // zero.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals(0, list.getChildCount());
        // Clearing the search restores the full list, so row 1 is the same pen as before
        // filtering.
        type(pens, R.id.editSearchDevice, "");
        row(pens, R.id.recyclerView, 1).performClick();
        // The row's click starts an activity whose data string equals the c3xs_tuto resource.
        assertEquals(pens.getString(R.string.c3xs_tuto), shadowOf(pens).getNextStartedActivity().getDataString());
    }

    @Test
    public void meterShopOpensTheAdapterChoiceThenBackClosesIt() throws Exception {
        FragmentActivity meters = compatible(R.id.btnBGM);
        View panel = meters.findViewById(R.id.vDeviceList);
        // The device panel starts hidden; only the shop button reveals it.
        assertEquals(View.GONE, panel.getVisibility());
        click(meters, R.id.btnShop);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(meters, R.id.btnGi1);
        // The chosen meter's shop link carries the app's utm query for the buy-now campaign.
        assertEquals("https://www.shop.example/product/ir-gluconext/?utm_source=app&utm_medium=android&utm_campaign=buy_now",
                shadowOf(meters).getNextStartedActivity().getDataString());
        click(meters, R.id.btnBack);
        // Idling the main looper for one second lets whatever the back button posted there run
        // before both the panel and the mask are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, meters.findViewById(R.id.vMask).getVisibility());
    }

    @Test
    public void cgmGuideOpensTheFgmTutorial() throws Exception {
        FragmentActivity cgms = compatible(R.id.btnCGM);
        row(cgms, R.id.recyclerView, 1).performClick();
        // The dialog fragment is shown through a fragment transaction that commits asynchronously,
        // so the looper is idled before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment tutorial = (DialogFragment) cgms.getSupportFragmentManager().findFragmentByTag("TutorialDialog");
        tutorial.requireDialog().findViewById(R.id.btnDone).performClick();
        // After Done and another idle, the tag no longer resolves to a fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cgms.getSupportFragmentManager().findFragmentByTag("TutorialDialog"));
    }

    @Test
    public void anEmptyCatalogueGivesAnEmptyList() {
        // The current glucometer group is kept so it can be put back at the end. AppState is a
        // single shared instance, so an empty group left behind would reach later tests in the
        // same process.
        List<Brand> meters = AppState.getInstance().getTreatmentGroup(AppState.TherapyType.glucometer);
        AppState.getInstance().putGroup(AppState.TherapyType.glucometer, new ArrayList<>());
        // An empty group filtered with an empty string yields an empty result rather than an
        // error.
        assertTrue(new CompatibleItems(AppState.TherapyType.glucometer).filter("").isEmpty());
        AppState.getInstance().putGroup(AppState.TherapyType.glucometer, (ArrayList<Brand>) meters);
    }
}
