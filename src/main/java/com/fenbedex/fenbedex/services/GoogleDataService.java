/*
 * Started service that reads three months of Google Fit step and nutrition history, grouped by
 * day, for the last signed-in Google account and uploads it as DiabRecordToCreate records through
 * AddRecordsRequest. onStartCommand saves its start id and calls readFitnessData, which runs the
 * history read. On success the response passes through handleDataReadResponse and dumpDataSet, and
 * the upload is sent. Each path ends the service through stopWithStartId: a missing account, a
 * read failure, an upload error or a finished upload. The static helpers let the anonymous
 * listeners reach private members. When a FitResultCallback is set, it is told with code 5 whether
 * the read succeeded.
 */
package com.fenbedex.fenbedex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenbedex.fenbedex.api.request.AddRecordsRequest;
import com.fenbedex.fenbedex.webservices.WebservicesManager;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate;
import com.fenbedex.fenbedex.models.datas.MemoData;
import com.fenbedex.fenbedex.views.base.GoogleFitActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class GoogleDataService extends Service {

    /**
     * Holds the start id of the latest start. stopSelf(int) stops the service only while this is
     * still the newest id, so a run that finishes late does not stop a newer one.
     */
    private int startId = 0;

    public final static void finishService(GoogleDataService service) { service.stopWithStartId(); }
    public final static GoogleFitActivity.FitResultCallback getCallback(GoogleDataService service) { return service.callback; }
    public final static void onReadResponse(GoogleDataService service, DataReadResponse response) { service.handleDataReadResponse(response); }
    private final void stopWithStartId() { stopSelf(this.startId); }

    private GoogleFitActivity.FitResultCallback callback;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startId = startId;

        AppState.getInstance().getFirstUpdateDate(App.getInstance().getAppContext());
        this.readFitnessData();

        // A null intent returns START_STICKY. Any other start returns Service's default value.
        return intent == null ? START_STICKY : super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Turns each data point into one record dated by its start time. For nutrition points it reads
     * "carbs.total", truncated to an int (42.7 becomes 42), and the food item text. For step
     * points it reads a nonzero step count. A record is added only when isComplete() returns
     * false, and it is tagged with an empty device and the Google Fit source label.
     */
    private final ArrayList<DiabRecordToCreate> dumpDataSet(DataSet dataSet) {
        Log.d("GoogleDataService", "dumpDataSet");
        ArrayList<DiabRecordToCreate> records = new ArrayList<>();

        for(DataPoint dp : dataSet.getDataPoints()) {
            DiabRecordToCreate diabRecord = new DiabRecordToCreate();
            long start = dp.getStartTime(TimeUnit.MILLISECONDS);
            long end = dp.getEndTime(TimeUnit.MILLISECONDS);
            // Skip points that carry no time at all
            if(start == 0 && end == 0)
                continue;

            // A point whose start time is 0 is dated by its end time.
            diabRecord.setDate(new Date(start == 0 ? end : start));
            for (Field field : dp.getDataType().getFields()) {

                // The data type is checked for each field, so only fields that belong to nutrition
                // or step data are read.
                if(dp.getDataType().getName().equals(DataType.TYPE_NUTRITION.getName())) {
                    if (field.getName().equals(Field.FIELD_NUTRIENTS.getName())) {
                        Float carbs = dp.getValue(field).getKeyValue("carbs.total");
                        if(carbs != null)
                            diabRecord.setCarbs((int) carbs.floatValue());
                    } else if(field.getName().equals(Field.FIELD_FOOD_ITEM.getName())) {
                        String mealDes = dp.getValue(field).asString();
                        if(mealDes != null)
                            diabRecord.setMealDescription(mealDes);
                    }
                } else if(dp.getDataType().getName().equals(DataType.TYPE_STEP_COUNT_DELTA.getName())) {
                    if(field.getName().equals(Field.FIELD_STEPS.getName())) {
                        int recordSteps = dp.getValue(field).asInt();
                        if(recordSteps != 0)
                            diabRecord.setActivitySteps(recordSteps);
                    }
                }
            }

            if(!diabRecord.isComplete()) {
                diabRecord.setMemoDeviceAndSource("", MemoData.AppSource.GOOGLW_FIT.getLabel());
                records.add(diabRecord);
            }
        }

        return records;
    }

    /**
     * Collects records from the daily buckets when any exist, and otherwise from the top-level
     * data sets. The upload is sent even when the list is empty.
     */
    private final void handleDataReadResponse(DataReadResponse response) {
        Log.d("GoogleDataService", "handleDataReadResponse");

        ArrayList<DiabRecordToCreate> records = new ArrayList<>();

        // Bucketed results take precedence over plain data sets
        if(response.getBuckets().size() > 0) {
            for(Bucket bucket : response.getBuckets()) {
                for(DataSet set : bucket.getDataSets()) {
                    records.addAll(dumpDataSet(set));
                }
            }
        }
        else if(response.getDataSets().size() > 0) {
            for(DataSet set : response.getDataSets()) {
                records.addAll(dumpDataSet(set));
            }
        }

        // Both the done and the error callbacks stop the service, so it does not keep running
        // after the upload finishes either way.
        new AddRecordsRequest(records, new AddRecordsRequest.AddCallback() {
            @Override
            public void onDone() {
                Log.d("GoogleDataService", "Google Fit records count " + records.size() + " success.");
                GoogleDataService.finishService(GoogleDataService.this);
            }
        }, new WebservicesManager.ErrorListener() {
            @Override
            public void onError(String s) {
                GoogleDataService.finishService(GoogleDataService.this);
            }
        }, false).send();
    }

    /**
     * The range runs from now back three calendar months. Calendar.add clamps a day that the
     * earlier month lacks to that month's last day. Bucketing by one day returns one bucket per
     * day, each holding the data sets for both requested types.
     */
    private final DataReadRequest buildReadRequest() {
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, -3);
        long startTime = cal.getTimeInMillis();

        DateFormat dateFormat = DateFormat.getDateInstance();
        Log.i("GoogleDataService", "Range Start: " + dateFormat.format(startTime));
        Log.i("GoogleDataService", "Range End: " + dateFormat.format(endTime));

        DataReadRequest.Builder request = new DataReadRequest.Builder();
        request.read(DataType.TYPE_STEP_COUNT_DELTA);
        request.read(DataType.TYPE_NUTRITION);

        request.bucketByTime(1, TimeUnit.DAYS);
        request.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);

        return request.build();
    }

    /**
     * With no signed-in Google account, the callback receives a failure and the service stops at
     * once. Otherwise the read runs asynchronously.
     */
    private final void readFitnessData() {
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (googleAccount == null) {
            Log.d("GSA", "NTM");
            if(callback != null)
                callback.onFitResult(5, false);
            stopWithStartId();
            return;
        }

        DataReadRequest request = buildReadRequest();
        Fitness.getHistoryClient(this, googleAccount).readData(request)
                .addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
                    @Override
                    public final void onSuccess(DataReadResponse dataReadResponse) {
                        // The callback learns of success before parsing and upload begin, so it
                        // does not wait for the upload result.
                        GoogleFitActivity.FitResultCallback fitCallback =  GoogleDataService.getCallback(GoogleDataService.this);
                        if(fitCallback != null)
                            fitCallback.onFitResult(5, true);
                        GoogleDataService.onReadResponse(GoogleDataService.this, dataReadResponse);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public final void onFailure(Exception exception) {
                        Log.e("GoogleDataService", "There was a problem reading the data.", exception);
                        GoogleFitActivity.FitResultCallback fitCallback =  GoogleDataService.getCallback(GoogleDataService.this);
                        if(fitCallback != null)
                            fitCallback.onFitResult(5, false);
                        GoogleDataService.finishService(GoogleDataService.this);
                    }
                });
    }
}
