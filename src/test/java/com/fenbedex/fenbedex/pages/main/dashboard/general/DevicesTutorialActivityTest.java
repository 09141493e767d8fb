/*
 * Opens the tutorials screen from the dashboard's info button, checks its title, taps the second
 * row and walks the dialog tagged TutorialDialog from its first step text to its fifth. There the
 * positive button reads OK, and one more tap removes the dialog.
 */
package com.fenbedex.fenbedex.pages.main.dashboard.general;

import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.in;
import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.mainOn;
import static com.fenbedex.fenbedex.pages.synchronize.DeviceFlowTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;

import org.junit.Test;

public class DevicesTutorialActivityTest extends AppFlow {

    @Test
    public void pumpTutorialStepsThroughToOk() throws Exception {
        Activity main = mainOn(R.id.menuDashboard);
        in(main, R.id.fragmentDashboard, R.id.info2).performClick();
        FragmentActivity tutorials = open(next(main));
        assertEquals(tutorials.getString(R.string.tutorial_title_pump), ((TextView) tutorials.findViewById(R.id.tvTitle)).getText().toString());
        // Row 1 is the second list entry; the click goes to its list_item view.
        row(tutorials, R.id.recyclerView, 1).findViewById(R.id.list_item).performClick();
        // The dialog fragment is added through the main looper, so the looper must idle before the
        // tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        View steps = ((DialogFragment) tutorials.getSupportFragmentManager().findFragmentByTag("TutorialDialog")).requireDialog().getWindow().getDecorView();
        TextView info = steps.findViewById(R.id.tvInfo), next = steps.findViewById(R.id.btnPositive);
        assertEquals(tutorials.getString(R.string.ypsomed_1), info.getText().toString());
        // Four taps move the text from step 1 to step 5.
        for (int i = 0; i < 4; i++) next.performClick();
        assertEquals(tutorials.getString(R.string.ypsomed_5), info.getText().toString());
        assertEquals(tutorials.getString(R.string.ok), next.getText().toString());
        next.performClick();
        // The dismissal also runs on the looper; without idling, the tag would still find the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tutorials.getSupportFragmentManager().findFragmentByTag("TutorialDialog"));
    }
}
