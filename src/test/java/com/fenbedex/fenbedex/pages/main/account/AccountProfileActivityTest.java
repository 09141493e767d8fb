/*
 * Tests the profile editor: edits to every field reach AppState and the main header, and saves
 * with bad names or target range are refused. picker fetches a NumberPicker from the latest
 * dialog, so it must be called after the dialog has opened. The editing test works on a new
 * patient, while the refusal test works on the seeded account and leaves the screen open.
 */
package com.fenbedex.fenbedex.pages.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.MainFlow;
import com.fenbedex.fenbedex.profile.UserProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

public class AccountProfileActivityTest extends MainFlow {

    private static NumberPicker picker(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void editedProfileReachesTheStateAndTheHeader() throws Exception {
        MainActivity main = main(newUser("erin@example.com", "Erin"));
        AccountProfileActivity profile = fromAccount(main, R.id.btnProfile);
        assertEquals("Erin", text(profile, R.id.editFirstname));
        // A new patient is created in mg/dL, so the high target reads 180.
        assertEquals("180", text(profile, R.id.editGlucoseHigh));

        type(profile, R.id.editName, "Roy");
        type(profile, R.id.editFirstname, "Erine");
        click(profile, R.id.btnMan);
        click(profile, R.id.btnPenNo);
        click(profile, R.id.btnMmolL);
        click(profile, R.id.btnMmolL);   // a second tap on the chosen unit converts nothing
        // Switching to mmol/L converts the high target: 180 mg/dL reads 10.
        assertEquals(10f, Float.parseFloat(text(profile, R.id.editGlucoseHigh)), 0.01f);
        type(profile, R.id.editGlucoseLow, "4,2");   // a keyboard's comma decimal, converted there and back
        click(profile, R.id.btnMgDl);
        // Switching to mg/dL and back converts the low target there and back; the saved 4.2 shows
        // the round trip keeps its value.
        click(profile, R.id.btnMmolL);
        click(profile, R.id.btnEX);
        click(profile, R.id.btnLbs);
        click(profile, R.id.btnDiabetType);
        // Picks the type picker's last entry; the free-text description typed next is what the
        // profile then keeps.
        picker(R.id.picker).setValue(picker(R.id.picker).getMaxValue());
        clickPositive();
        type(profile, R.id.editDiabetTypeOther, "MODY 3");
        click(profile, R.id.btnYearDiagnosis);
        // The diagnosis year is saved and read back through getAge as 2015.
        picker(R.id.yearPicker).setValue(2015);
        clickPositive();
        // DatePicker months count from zero, so (1991, 2, 5) is 5 March 1991, formatted 05/03/1991
        // at the end.
        click(profile, R.id.btnBirthdate);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(1991, 2, 5);
        clickPositive();
        click(profile, R.id.tvHeight);
        // The whole and decimal pickers combine: 172 and 5 give the height 172.5 checked after
        // saving.
        picker(R.id.intPicker).setValue(172);
        picker(R.id.decimalPicker).setValue(5);
        clickPositive();
        click(profile, R.id.btnInch);

        click(profile, R.id.btnEditProfilePicture);
        // The chosen picture ends up at a saved URL containing "/files/".
        pickPicture(profile, set(profile, "photoUrl"));

        click(profile, R.id.btnSave);
        // The screen finishes only once the save has gone through.
        await(profile::isFinishing);
        UserProfile saved = AppState.getInstance().getPrimaryConfig().getProfile();
        assertEquals("Erine", saved.getFirstName());
        assertEquals("Roy", saved.getLastName());
        assertEquals(AppState.Gender.MAN, saved.getGender());
        assertFalse(saved.isRemindersEnabled());
        assertEquals(AppState.GlucoseUnit.millimolPerLiter, saved.getBloodGlucoseUnit());
        assertEquals(10f, saved.getBodyStats().getHigh(), 0.01f);
        assertEquals(4.2f, saved.getBodyStats().getLow(), 0.01f);
        assertEquals(AppState.CarbUnit.ex, saved.getCarbsUnit());
        assertEquals("lbs", saved.getWeightUnit());
        assertEquals("inch", saved.getHeightUnit());
        assertEquals(172.5f, saved.getHeight(), 0.01f);
        assertEquals("MODY 3", saved.getDiabeteTypeOtherDescription());
        assertEquals(2015, saved.getAge());
        assertEquals("05/03/1991", new SimpleDateFormat("dd/MM/yyyy").format(saved.getBirthDate()));
        assertTrue(saved.getPictureURL().contains("/files/"));
        // The main screen's header shows the new first and last names together.
        assertEquals("Erine Roy", text(main, R.id.labelProfileName));
    }

    @Test
    public void saveRefusesEmptyNamesAndABadTargetRange() throws Exception {
        AccountProfileActivity profile = fromAccount(main(ALICE), R.id.btnProfile);
        // A name of only a space counts as empty.
        type(profile, R.id.editName, " ");
        click(profile, R.id.btnSave);
        awaitDialog(R.string.you_have_to_fill_your_name);
        type(profile, R.id.editName, "Durand");
        type(profile, R.id.editFirstname, "");
        click(profile, R.id.btnSave);
        awaitDialog(R.string.you_have_to_fill_your_firstname);
        type(profile, R.id.editFirstname, "Alice");
        type(profile, R.id.editGlucoseLow, "");
        click(profile, R.id.btnSave);
        awaitDialog(R.string.you_have_to_fill_your_target_range);
        // A low target of 200 is refused as a bad range, and the screen stays open.
        type(profile, R.id.editGlucoseLow, "200");
        click(profile, R.id.btnSave);
        awaitDialog(R.string.error_on_setting_target_range);
        assertFalse(profile.isFinishing());
    }
}
