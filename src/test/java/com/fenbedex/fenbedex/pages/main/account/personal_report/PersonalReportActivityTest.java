/*
 * Exports a report for a new user with a linked doctor. A glucose record dated now is prepared,
 * and the quick range is set to the picker's first value. Export then writes Collected_data.csv to
 * the app's external files directory. It offers the file through a started intent that wraps a
 * send intent carrying a file provider URI.
 */
package com.fenbedex.fenbedex.pages.main.account.personal_report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.NumberPicker;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.AddRecordsRequest;
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.main.MainFlow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

public class PersonalReportActivityTest extends MainFlow {

    @Test
    public void lastSevenDaysAreWrittenToTheCsvAndOffered() throws Exception {
        String token = newUser("ines@example.com", "Ines");
        linkDoctor();
        MainActivity main = main(token);
        DiabRecordToCreate record = new DiabRecordToCreate();
        record.setDate(new Date());
        record.setGlycemia(123f);
        boolean[] added = new boolean[1];
        new AddRecordsRequest(record, () -> added[0] = true, error -> { });
        await(() -> added[0]);

        PersonalReportActivity report = fromAccount(main, R.id.btnExport);
        // Picker value 0 selects the first quick range; the record dated now falls inside it, as
        // the CSV check shows.
        click(report, R.id.quickSelect);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.picker)).setValue(0);
        clickPositive();
        click(report, R.id.btnExport);
        // The started intent wraps the send intent as EXTRA_INTENT, as a chooser intent does.
        Intent send = next(report).getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream URI must come from the app's file provider authority.
        assertEquals("com.fenbedex.fenbedex.fileprovider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        List<String> lines = Files.readAllLines(new File(report.getExternalFilesDir(null), "Collected_data.csv").toPath());
        // Two lines: a header line and the single record, whose line contains 123.
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).contains("123"));
    }
}
