package com.fenbedex.fenbedex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.e.h.Brand;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.profile.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void resetStartsANewSessionKeepingRecordsAndPreferences() {
        Context context = App.getInstance();
        AppState state = AppState.getInstance();
        state.setToken(context, "t0k");
        state.setCountryOfResidence(context, AppState.Region.USA.name());
        state.setSyncDate(context, 42L);
        state.setPrimaryConfig(new User());
        state.getHighlights().add(new Brand());
        state.putGroup(AppState.TherapyType.pen, state.getHighlights());
        state.setPumpData("{\"rate\":1}");
        state.getProfiles().add(new DiabRecord());
        assertTrue(state.hasPumpData());

        AppState.reset();

        AppState session = AppState.getInstance();
        assertNull(session.getPrimaryConfig());
        assertTrue(session.getHighlights().isEmpty());
        assertNull(session.getTreatmentGroup(AppState.TherapyType.pen));
        assertFalse(session.hasPumpData());
        assertSame(state.getProfiles(), session.getDiabRecords());
        assertEquals("t0k", session.getAuthToken(context));
        assertEquals("USA", session.getCountryOfResidence(context));
        assertEquals(42L, (long) session.getSyncTime(context));
        assertEquals("t0k", App.getInstance().getPreferences().getString("token", null));
        session.getDiabRecords().clear(); // the dateless record would reach later tests' dashboards
    }

    @Test
    public void logoutValuesClearTheTokenAndResetThePartner() {
        Context context = App.getInstance();
        AppState state = AppState.getInstance();
        state.setToken(context, "t0k");
        state.setPartnerEmail(context, "me@example.org");
        assertEquals("me@example.org", state.getEmailOfYpsomed(context));
        assertTrue(state.shouldShowGoogleFitPrompt(context));

        // What AccountFragment's logout stores.
        state.setToken(context, null);
        state.setShowGoogleFitPromptMessage(context, true);
        state.setPartnerCountry(context, AppState.Country.FRANCE.name());
        state.setPartnerEmail(context, "");

        assertNull(state.getToken(context));
        assertEquals("France", state.getCountryName(state.getCountryOfYpsomed(context)));
        assertEquals("", state.getEmailOfYpsomed(context));
    }
}
