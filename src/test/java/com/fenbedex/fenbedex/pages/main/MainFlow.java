package com.fenbedex.fenbedex.pages.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.auth.GoogleAuthRequest;
import com.fenbedex.fenbedex.api.request.CheckPolicyRequest;
import com.fenbedex.fenbedex.api.request.CreateProfileRequest;
import com.fenbedex.fenbedex.api.request.InviteDoctorRequest;
import com.fenbedex.fenbedex.background.BackgroundScheduler;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;

/** The account tests' start: MainActivity opened through the splash, screens opened from the account tab. */
public abstract class MainFlow extends AppFlow {
    protected static final String ALICE = "seed-token-alice";

    /** Robolectric starts each test with a new application but keeps static fields: the scheduler's is the last test's. */
    @Before
    public void newProcess() throws Exception {
        Field controller = BackgroundScheduler.class.getDeclaredField("controller");
        controller.setAccessible(true);
        controller.set(null, null);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** MainActivity as the splash opens it for the stored token. */
    protected static MainActivity main(String token) throws Exception {
        AppState.getInstance().setToken(app(), token);
        return open(next(open(SplashScreenActivity.class)));
    }

    /** A new patient (policy accepted, profile set) through the app's own requests; returns its token. */
    protected static String newUser(String email, String firstName) throws Exception {
        return newUser(email, firstName, AppState.GlucoseUnit.milligramsPerDeciliter);
    }

    protected static String newUser(String email, String firstName, AppState.GlucoseUnit unit) throws Exception {
        AppState.getInstance().setToken(app(), null);
        new GoogleAuthRequest(email, () -> { }, error -> { }).execute(false);
        await(() -> AppState.getInstance().getToken(app()) != null);
        next(open(SplashScreenActivity.class));
        boolean[] done = new boolean[2];
        new CheckPolicyRequest(true, () -> done[0] = true, error -> { });
        await(() -> done[0]);
        new CreateProfileRequest(null, firstName, "Test", firstName, new Date(0), true, unit,
                AppState.CarbUnit.grammes, 2012, AppState.Gender.WOMAN, "70", "180", 1, null, 170f, "cm", "kg", () -> done[1] = true, error -> { });
        await(() -> done[1]);
        return AppState.getInstance().getToken(app());
    }

    /** Links the session's patient to the seeded professional (ID code DOC-4242). */
    protected static void linkDoctor() {
        boolean[] linked = new boolean[1];
        new InviteDoctorRequest("", "DOC-4242", "en", () -> linked[0] = true, error -> { }).send();
        await(() -> linked[0]);
    }

    /** The screen a button of the account tab opens. */
    protected static <T extends Activity> T fromAccount(MainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        return open(next(main));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list, once laid out. */
    protected static View row(RecyclerView list, int i) {
        await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 4000);
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    protected static void clickPositive() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        idle();
    }
}
