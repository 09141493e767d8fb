/*
 * Turns off the social, trends and weight switches for a new user and saves. The test checks the
 * result in the stored custom settings and in a freshly started main screen. There, the social and
 * clubs tabs are hidden and the trends view is gone.
 */
package com.fenbedex.fenbedex.pages.main.account.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.MainFlow;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

public class CustomActivityTest extends MainFlow {

    @Test
    public void switchesSavedThenTheTabsAndTheDashboardFollow() throws Exception {
        String token = newUser("hugo@example.com", "Hugo");
        CustomActivity custom = fromAccount(main(token), R.id.btnCustom);
        Switch social = custom.findViewById(R.id.socialSwitchBtn), trends = custom.findViewById(R.id.trendsSwitchBtn), weight = custom.findViewById(R.id.weightSwitchBtn);
        // All three switches start on for a new user, so each setChecked(false) is a real change.
        assertTrue(social.isChecked() && trends.isChecked() && weight.isChecked());
        social.setChecked(false);
        trends.setChecked(false);
        weight.setChecked(false);
        click(custom, R.id.btnSave);
        // The screen finishes only after saving, so the stored flag is read afterwards.
        await(custom::isFinishing);
        assertFalse(AppState.getInstance().getPrimaryConfig().getUserCustom().getHasSocial());

        // A new main screen is started so its tabs are built from the saved settings.
        MainActivity main = main(token);
        BottomNavigationView tabbar = main.findViewById(R.id.tabbar);
        // The check fails if either the social tab or the clubs tab is visible.
        assertFalse(tabbar.getMenu().findItem(R.id.menuSocial).isVisible() || tabbar.getMenu().findItem(R.id.menuClubs).isVisible());
        assertEquals(View.GONE, main.findViewById(R.id.tvbaTrends).getVisibility());
        // The profile is read again from the server at this start: the weight card stays off.
        assertFalse(AppState.getInstance().getPrimaryConfig().getUserCustom().getHasWeight());
    }
}
