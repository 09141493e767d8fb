/*
 * Tests the academy from the account tab. A new patient's first program opens its missions, and
 * the first mission's link starts a browser view of an .html page. With the reminders list in
 * AppState emptied, the academy shows the no-program dialog and closes.
 */
package com.fenbedex.fenbedex.pages.main.account.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.MainFlow;

import org.junit.Test;

public class AcademyTest extends MainFlow {

    @Test
    public void programMissionOpensTheMissionUrl() throws Exception {
        MainActivity main = main(newUser("jade@example.com", "Jade"));
        MyProgramsActivity programs = fromAccount(main, R.id.btnAcademy);
        // Tapping the first to-do program's image opens its missions screen.
        row(programs.findViewById(R.id.recyclerViewTodo), 0).findViewById(R.id.imageProgram).performClick();
        Activity missions = open(next(programs));
        assertEquals("First steps", text(missions, R.id.tvMissionProgram));
        RecyclerView list = missions.findViewById(R.id.recyclerViewMission);
        row(list, 0).findViewById(R.id.missionText).performClick();
        Activity mission = open(next(missions));
        click(mission, R.id.tvMissionUrl);
        Intent page = next(mission);
        // The mission URL is opened with ACTION_VIEW, so the page goes to whatever app shows web
        // pages.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith(".html"));
    }

    @Test
    public void noProgramSaysSoAndGoesBack() throws Exception {
        MainActivity main = main(ALICE);
        // Emptying the reminders list leaves the academy with no program to show.
        AppState.getInstance().getReminders().clear();
        MyProgramsActivity programs = fromAccount(main, R.id.btnAcademy);
        awaitDialog(R.string.no_program);
        clickPositive();
        assertTrue(programs.isFinishing());
    }
}
