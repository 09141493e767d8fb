/*
 * Walks the account tab's fitness switch through its confirmation dialog and access request. It
 * then runs the import service the switch starts against a shadowed history client that returns
 * one step point and one meal point. A signed-in account holding both fitness data types is saved
 * before the app opens. The AppState record list is copied beforehand so the two imported records
 * can be picked out. The import runs in the background, so the test waits on the record count
 * before it checks carbs, description and steps.
 */
package com.fenbedex.fenbedex.services;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The account tab's Fit switch to the records the import sends; Fit's history is played by the test. */
@Config(shadows = GoogleDataServiceTest.FitHistory.class, instrumentedPackages = "com.google.android.gms.fitness")
public class GoogleDataServiceTest extends AppFlow {
    /**
     * Despite the name, a timestamp: one day (86,400,000 ms) before the class was loaded. Every
     * point starts then and ends an hour later.
     */
    static final long DAY = System.currentTimeMillis() - 86_400_000L;

    /**
     * The shadow takes effect because the class-level config instruments the fitness package,
     * where HistoryClient lives.
     */
    @Implements(HistoryClient.class)
    public static class FitHistory {
        /**
         * Ignores the request and returns a finished task holding one bucket with one data set: a
         * step point of 4200 and a nutrition point of 45.9 g carbs labelled Pasta.
         */
        @Implementation
        public Task<DataReadResponse> readData(DataReadRequest request) {
            List<DataPoint> points = List.of(point(DataType.TYPE_STEP_COUNT_DELTA, 4200, null, null),
                    point(DataType.TYPE_NUTRITION, 0, 45.9f, "Pasta"));
            DataSet set = new DataSet() { public List<DataPoint> getDataPoints() { return points; } };
            Bucket bucket = new Bucket() { public List<DataSet> getDataSets() { return List.of(set); } };
            return Tasks.forResult(new DataReadResponse() { public List<Bucket> getBuckets() { return List.of(bucket); } });
        }
    }

    /**
     * One helper serves both data types: steps feeds asInt, food feeds asString, and carbs comes
     * back only for the carbs.total key. Every field asked for gets the same Value.
     */
    static DataPoint point(DataType type, int steps, Float carbs, String food) {
        Value value = new Value() {
            public int asInt() { return steps; }
            public String asString() { return food; }
            public Float getKeyValue(String key) { return "carbs.total".equals(key) ? carbs : null; }
        };
        return new DataPoint() {
            // Times are converted from DAY into whatever unit the caller asks for, so seconds or
            // nanoseconds give the same instant.
            public long getStartTime(TimeUnit unit) { return unit.convert(DAY, MILLISECONDS); }
            public long getEndTime(TimeUnit unit) { return unit.convert(DAY + 3_600_000L, MILLISECONDS); }
            public DataType getDataType() { return type; }
            public Value getValue(Field field) { return value; }
        };
    }

    @Test
    public void fitSwitchImportsStepsAndMeals() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Activity recognition is granted up front so the switch flow does not stop on a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        FitnessOptions fit = FitnessOptions.builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0).addDataType(DataType.TYPE_NUTRITION, 0).build();
        // Saves an account that already carries the two fitness data types, so the sign-in check
        // finds them on the stored account.
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(GoogleSignIn.getAccountForExtension(app, fit), GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Google's sign-in caches the stored account in a process singleton (read above, before the save): drop it.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.gms.auth.api.signin.internal.zbn"), "zbd", null);
        AppState.getInstance().setToken(app, "seed-token-alice");
        Activity main = open(next(open(SplashScreenActivity.class)));
        // A copy, because the import may change the app's list in place.
        List<DiabRecord> before = new ArrayList<>(AppState.getInstance().getDiabRecords());

        SwitchMaterial fitSwitch = main.findViewById(R.id.googleFitSwitchBtn);
        // Clicks only when the switch is off; clicking a checked switch would turn it off instead.
        if (!fitSwitch.isChecked()) fitSwitch.performClick();
        // The switch first shows a confirmation dialog, and its positive button moves on to the
        // access step.
        awaitDialog(R.string.msg_google_fit).findViewById(R.id.btnPositive).performClick();
        ShadowActivity.IntentForResult fitAccess = shadowOf(main).getNextStartedActivityForResult();
        // If the app asks for access through an activity result, that request is answered with
        // RESULT_OK. If no request was started, this step is skipped.
        if (fitAccess != null) shadowOf(main).receiveResult(fitAccess.intent, Activity.RESULT_OK, new Intent());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GoogleDataService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so the service is built from the captured
        // intent and its onCreate and onStartCommand are run by hand.
        Robolectric.buildService(GoogleDataService.class, service).create().startCommand(0, 1);
        // Exactly two new records are expected, one per data point that readData returns.
        await(() -> AppState.getInstance().getDiabRecords().size() == before.size() + 2);
        List<DiabRecord> added = new ArrayList<>(AppState.getInstance().getDiabRecords());
        // removeAll relies on DiabRecord equality; the records left are the imported ones.
        added.removeAll(before);
        // The two added records come in no fixed order, so the meal is whichever has a meal object
        // and the walk is the other.
        DiabRecord meal = added.get(0).getMeal() != null ? added.get(0) : added.get(1), walk = added.get(0) == meal ? added.get(1) : added.get(0);
        // The 45.9 from the nutrition point is expected back as 45, with the fraction dropped.
        assertEquals(45, meal.getMeal().getCarbs());
        assertEquals("Pasta", meal.getMealDescription());
        assertEquals(4200, walk.getDataActivityStep().getSteps());
    }
}
