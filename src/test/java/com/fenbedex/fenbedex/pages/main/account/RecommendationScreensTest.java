/*
 * Tests the read-only recommendation screens reached from the account tab. The seeded account has
 * a recommendation, so its pump rows and injection range are read once laid out. A request test
 * feeds GetUserRecommendationRequest a reply directly, without the server. A new patient has no
 * recommendation: each screen shows a dialog and closes after it is confirmed.
 */
package com.fenbedex.fenbedex.pages.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.GetUserRecommendationRequest;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.MainFlow;

import org.json.JSONObject;
import org.junit.Test;

/** The read-only screens of the care team's recommendation: pump settings and injection range. */
public class RecommendationScreensTest extends MainFlow {

    @Test
    public void pumpSettingsAndInjectionRangeShowTheRecommendation() throws Exception {
        MainActivity main = main(ALICE);
        Activity pump = fromAccount(main, R.id.btnPumpSetting);
        RecyclerView basal = pump.findViewById(R.id.recyclerView_pump);
        // Rows are fetched through row, which lays the list out until the asked position exists.
        assertEquals("Dr Claire Martin", text(row(basal, 1), R.id.tv_debit_doctor));
        // Only the presence of the rate value is checked, not its full formatting.
        assertTrue(text(row(basal, 2), R.id.tv_debit_value).contains("0.8"));
        Activity range = fromAccount(main, R.id.btnPenInjectionRange);
        assertEquals("Tresiba FlexTouch", text(range, R.id.title_isulin_info));
        assertTrue(text(row(range.findViewById(R.id.recyclerView_lente), 0), R.id.tv_isulin_record_info).contains("18"));
    }

    /** A pen user's recommendation: an injection range and no pump settings. */
    @Test
    public void injectionRangeWithoutPumpSettingsIsKept() throws Exception {
        String[] got = new String[2];
        // onSuccess is called directly with a reply holding an injection range and no pump
        // settings.
        new GetUserRecommendationRequest((pump, range) -> { got[0] = pump; got[1] = range; }, null)
                .onSuccess(new JSONObject().put("recommendation", new JSONObject().put("injection_range", "{\"slow_insulin\":{}}")));
        // The missing pump settings reach the callback as "{}", and the range string passes
        // through unchanged.
        assertEquals("{}", got[0]);
        assertEquals("{\"slow_insulin\":{}}", got[1]);
    }

    @Test
    public void noRecommendationSaysSoAndGoesBack() throws Exception {
        MainActivity main = main(newUser("remy@example.com", "Remy"));
        // Without a recommendation the pump button is hidden, yet fromAccount still opens the
        // screen through performClick.
        assertEquals(View.GONE, main.findViewById(R.id.btnPumpSetting).getVisibility());
        Activity pump = fromAccount(main, R.id.btnPumpSetting);
        awaitDialog(R.string.pump_setting);
        clickPositive();
        Activity range = fromAccount(main, R.id.btnPenInjectionRange);
        awaitDialog(R.string.injection_setting);
        clickPositive();
        // Both screens close once their dialogs are confirmed.
        assertTrue(pump.isFinishing() && range.isFinishing());
    }
}
