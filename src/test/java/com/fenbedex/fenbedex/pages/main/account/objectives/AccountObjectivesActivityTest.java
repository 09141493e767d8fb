/*
 * Saves objectives for a user whose glucose unit is mmol/L and checks where each value lands. The
 * profile's limits keep the typed mmol values. The secondary config's average glucose holds mg/dL,
 * and the activity target is stored as typed.
 */
package com.fenbedex.fenbedex.pages.main.account.objectives;

import static org.junit.Assert.assertEquals;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.MainFlow;

import org.junit.Test;

public class AccountObjectivesActivityTest extends MainFlow {

    @Test
    public void mmolObjectivesReachTheProfileAndTheObjectivesInMgDl() throws Exception {
        AccountObjectivesActivity objectives = fromAccount(main(newUser("gaia@example.com", "Gaia", AppState.GlucoseUnit.millimolPerLiter)), R.id.btnObjectives);
        // The default lower limit is shown converted: 80 mg/dL divided by 18 is about 4.44 mmol/L.
        assertEquals(80 / 18f, Float.parseFloat(text(objectives, R.id.etAverageLowerLimit)), 0.1f);
        assertEquals("30", text(objectives, R.id.etActivityTarget));
        type(objectives, R.id.etAverageLowerLimit, "5.0");
        type(objectives, R.id.etAverageUpperLimit, "9.5");
        type(objectives, R.id.etActivityTarget, "45");
        click(objectives, R.id.btnSave);

        AppState state = AppState.getInstance();
        // Waiting for both the screen finishing and the high limit reading 9.5 makes sure the save
        // reached AppState before the other fields are read.
        await(() -> objectives.isFinishing() && state.getPrimaryConfig().getProfile().getBodyStats().getHigh() == 9.5f);
        assertEquals(5f, state.getPrimaryConfig().getProfile().getBodyStats().getLow(), 0.01f);
        // 9.5 mmol/L times 18 gives the 171 mg/dL stored as the average upper limit.
        assertEquals(171f, state.getSecondaryConfig().getAvgGlucose().getHigh(), 0.01f);
        assertEquals(45, state.getSecondaryConfig().getActivityDurationTarget());
    }
}
