/*
 * Checks the dashboard container around its pages: the page menu and both back paths, the trends
 * entry hidden by the user's config, the message entry and device readings uploaded at launch.
 * Each test starts through DashboardFlow.start, so it sees a fresh app state and an empty server.
 */
package com.fenbedex.fenbedex.pages.main.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.account.conversations.ConversationsActivity;
import com.fenbedex.fenbedex.pages.main.dashboard.book.LogbookFragment;
import com.fenbedex.fenbedex.pages.main.dashboard.general.DashboardGeneralFragment;
import com.fenbedex.fenbedex.pages.main.dashboard.trends.TrendsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class DashboardShellTest extends DashboardFlow {

    /**
     * Reads the toolbar title, which follows the page on show.
     */
    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void pageMenuSwitchesPagesAndBackReturnsHome() throws Exception {
        MainActivity main = start();
        // Selecting the current-page item on the dashboard fragment opens the page menu, which the
        // next assertion expects to be visible.
        main.getSupportFragmentManager().findFragmentById(R.id.fragmentDashboard).onOptionsItemSelected(new RoboMenuItem(R.id.menuCurrent));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vMenu).getVisibility());
        click(main, R.id.tvbaTrends);
        settle();
        assertTrue(page(main, TrendsFragment.class).isVisible());
        assertEquals(main.getString(R.string.trends), title(main));
        // The toolbar back button and, below, the system back both return to the general page.
        click(main, R.id.btnBack);
        settle();
        assertTrue(page(main, DashboardGeneralFragment.class).isVisible());
        assertEquals(main.getString(R.string.dashboard), title(main));
        click(main, R.id.tvbaBook);
        settle();
        assertTrue(page(main, LogbookFragment.class).isVisible());
        main.onBackPressed();
        settle();
        assertTrue(page(main, DashboardGeneralFragment.class).isVisible());

        // Turns trends off in the config, then leaves for the social tab and returns so the
        // dashboard is shown again under the new setting.
        AppState.getInstance().getPrimaryConfig().getUserCustom().setHasTrends(false);
        click(main, R.id.menuSocial);
        click(main, R.id.menuDashboard);
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.tvbaTrends).getVisibility());

        assertEquals(View.VISIBLE, main.findViewById(R.id.messageLayout).getVisibility());
        // The message entry starts the conversations screen, which next picks up as the activity
        // started from main.
        click(main, R.id.tvbaMesage);
        assertScreen(ConversationsActivity.class.getName(), next(main));
    }

    @Test
    public void deviceValuesLeftBySyncAreUploaded() throws Exception {
        // Two hours ago, cut to whole seconds: 1000000123 ms becomes 1000000 s, minus 7200 gives
        // 992800 s, so 992800000 ms.
        long at = (System.currentTimeMillis() / 1000 - 7200) * 1000;
        // Stores one pending device reading before launch, as a sync would leave it.
        AppState.getInstance().setTempDeviceValues(RuntimeEnvironment.getApplication(),
                "[{\"memo\":\"meter\",\"date\":" + at + ",\"glycemia\":\"104\",\"glucoseProductID\":135,\"deviceName\":\"SN-1\"}]");
        start();
        // Waits until the launch has uploaded the pending readings and emptied the store, before
        // the uploaded record is read back.
        await(() -> AppState.getInstance().getTempDeviceValues(RuntimeEnvironment.getApplication()).isEmpty());
        DiabRecord uploaded = AppState.getInstance().getProfiles().get(0);
        assertEquals(104f, uploaded.getMeasurement().getValue(), 0f);
        assertEquals(at, uploaded.getDate().getTime());
    }
}
