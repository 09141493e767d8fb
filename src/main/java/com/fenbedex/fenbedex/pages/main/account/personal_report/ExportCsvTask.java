/*
 * Exports recent records from AppState to a CSV file in the app's external files directory, then
 * offers the file through a send chooser. The caller builds the task with a day count and runs it.
 * onPreExecute shows a progress dialog. doInBackground filters and writes the records, then
 * launches the chooser. onPostExecute dismisses the dialog and shows a toast chosen from the
 * returned Boolean. The day count and the dialog are the only state these steps share.
 */
package com.fenbedex.fenbedex.pages.main.account.personal_report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.monogram.CsvWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ExportCsvTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Used for the file location, the progress dialog, starting the chooser and the toasts.
     */
    private Context context;
    /**
     * Built in the constructor, so onPreExecute and onPostExecute show and dismiss the same dialog
     * instance.
     */
    private final ProgressDialog progressDialog;
    /**
     * How many calendar days back, counting today, the export reaches; it becomes the cutoff
     * computed in doInBackground.
     */
    private int days;

    public ExportCsvTask(Context context, int days) {
        this.context = context;
        this.days = days;
        progressDialog = new ProgressDialog(context);
    }

    @Override
    protected Boolean doInBackground(String... args) {
        // The name is fixed, so each export replaces the previous contents. createNewFile leaves
        // an existing file in place, and FileWriter without append truncates it.
        File myFilePath = new File(context.getExternalFilesDir(null), "Collected_data.csv");

        try {
            myFilePath.createNewFile();
            CsvWriter writer = new CsvWriter(new FileWriter(myFilePath));

            String[] headerCols = new String[]{
                    "created_date",
                    "Blood Glucose",
                    "Fast Insulin",
                    "Slow Insulin",
                    "Carbs",
                    "Meal Description",
                    "Activity Step",
                    "Activity Time"
            };
            // The eight header names line up with indices 0 to 7 of each row array below.
            writer.writeRow((headerCols));

            Calendar cal = Calendar.getInstance();
            // The cutoff is now minus days-1, keeping the current time of day. With days 7 at
            // 15:00, it is six days earlier at 15:00, so a record from that day at 09:00 falls
            // before it. With days 0, the cutoff is tomorrow at this time, so the loop stops at
            // the first non-future record and only the header is written.
            cal.add(Calendar.DAY_OF_YEAR, (-this.days + 1));

            List<DiabRecord> datas = new ArrayList<>();

            // The loop relies on getProfiles returning records newest first. Once one record is
            // older than the cutoff, later ones are never examined.
            for (DiabRecord data : AppState.getInstance().getProfiles()) {
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTime(data.getDate());

                // Stop at the first record older than the selected range
                if (cal.after(currentDate))
                    break;
                datas.add(data);
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // A record with a missing part leaves that cell null; only the parts that are present
            // are converted to text.
            for (DiabRecord data : datas) {
                String[] row = new String[8];

                if (data.getDate() != null)
                    row[0] = String.valueOf(simpleDateFormat.format((data.getDate()))); // Date
                if (data.getMeasurement() != null)
                    row[1] = String.valueOf(data.getMeasurement().getGlucose()); // Blood glucose
                if (data.getActivity() != null)
                    row[2] = String.valueOf(data.getActivity().getDose()); // Fast insulin
                if (data.getInsulin() != null)
                    row[3] = String.valueOf(data.getInsulin().getDose()); // Slow insulin
                if (data.getMeal() != null)
                    row[4] = "" + data.getMeal().getValue(); // Carbs
                if (data.getMealDescription() != null)
                    row[5] = data.getMealDescription(); // Meal description
                if (data.getDataActivityStep() != null)
                    row[6] = "" + data.getDataActivityStep().getValue(); // Activity Step
                if (data.getDataActivityTime() != null)
                    row[7] = "" + data.getDataActivityTime().getValue(); // Activity Time
                writer.writeRow((row));
            }

            // Closing flushes the writer, so the shared file holds every row before the chooser
            // starts.
            writer.close();

            // Rebuilds the same path as myFilePath from the absolute directory path.
            File filelocation = new File(context.getExternalFilesDir(null).getAbsolutePath(), "Collected_data.csv");
            // The authority must match a FileProvider declared in the app manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri path = FileProvider.getUriForFile(context, "com.fenbedex.fenbedex.fileprovider", filelocation);
            Intent fileIntent = new Intent(Intent.ACTION_SEND);

            fileIntent.setType("vnd.android.cursor.dir/email");
            fileIntent.putExtra(Intent.EXTRA_STREAM, path);
            fileIntent.putExtra(Intent.EXTRA_SUBJECT, "EXPORT CSV DATA");
            // Lets whichever app the user picks read the content URI without holding storage
            // permission.
            fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // True is returned as soon as the chooser is started, not when anything is actually
            // sent.
            context.startActivity(Intent.createChooser(fileIntent, "Send email..."));
            return true;

        } catch (IOException e) {
            Log.i("DecodePresenter", "Can NOT write to external directory: " + context.getExternalFilesDir(null).getAbsolutePath());
            // False makes onPostExecute show the failure toast instead of the success one.
            return false;
        }
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        // Checked first, so a dialog that is already gone is not dismissed again.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (success) {
            Toast.makeText(context, "Export successful!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Export failed", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("Exporting database...");
        progressDialog.show();
    }
}
