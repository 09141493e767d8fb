/*
 * Starts the app as one signed-in user whose server holds exactly the records a test passes in,
 * for the dashboard tests that extend this class. start launches the splash screen once so the
 * cached records load, deletes each of them on the server, uploads the test's records, then clears
 * the cache and launches again into MainActivity. settle, rec, enter and page are the helpers
 * tests call after start to run pending work, build records, type into fields and find the visible
 * dashboard page.
 */
package com.fenbedex.fenbedex.pages.main.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.api.request.AddRecordsRequest;
import com.fenbedex.fenbedex.api.request.DeleteRecordRequest;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.models.datas.DiabRecord;
import com.fenbedex.fenbedex.models.datas.DiabRecordToCreate;
import com.fenbedex.fenbedex.pages.main.MainActivity;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.Consumer;

/** Alice's app started with exactly the test's records on the server replacement (put there by the app's own requests). */
public abstract class DashboardFlow extends AppFlow {

    protected static MainActivity start(DiabRecordToCreate... records) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppState.getInstance().setToken(app, "seed-token-alice");
        AppState.getInstance().getProfiles().clear();
        next(open(SplashScreenActivity.class));
        // A one-element array so the request callbacks, which must capture effectively final
        // locals, can flip the flag that await polls.
        boolean[] done = {false};
        // Iterates over a copy, so any change to the live profile list while the deletes run
        // cannot disturb the loop.
        for (DiabRecord r : new ArrayList<>(AppState.getInstance().getProfiles())) {
            // Reset before each request so await waits for this delete rather than passing on the
            // previous one's flag.
            done[0] = false;
            new DeleteRecordRequest(r.getServerId(), () -> done[0] = true, null).execute(false);
            await(() -> done[0]);
        }
        // With no records passed, the server is simply left empty.
        if (records.length > 0) {
            done[0] = false;
            new AddRecordsRequest(new ArrayList<>(Arrays.asList(records)), () -> done[0] = true, null);
            await(() -> done[0]);
        }
        // Dropping the cached list makes the second launch show what it loads after the seeding,
        // not the records deleted above.
        AppState.getInstance().getProfiles().clear();
        // The splash screen leads on to the main screen, and that intent is opened as the activity
        // returned to the test.
        MainActivity main = open(next(open(SplashScreenActivity.class)));
        settle();
        return main;
    }

    /** Runs the main looper past the screens' delayed refreshes (300 ms). */
    protected static void settle() {
        // Advances the paused main looper's clock by one second and runs every task that falls due
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A record daysAgo days back at hour:minute, filled by the test. */
    protected static DiabRecordToCreate rec(int daysAgo, int hour, int minute, Consumer<DiabRecordToCreate> fill) {
        // Example: daysAgo 1, hour 23, minute 30 gives yesterday at 23:30:00.000 local time;
        // seconds and milliseconds are zeroed so the time sits exactly on the minute.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        DiabRecordToCreate r = new DiabRecordToCreate();
        r.setDate(c.getTime());
        fill.accept(r);
        return r;
    }

    /** Types a value as the user does: in place of the digits before the field's suffix. */
    protected static void enter(View field, String value) {
        Editable text = ((EditText) field).getText();
        // Counts the leading run of digits, dots and commas, the part the user would overtype.
        int n = 0;
        while (n < text.length() && "0123456789.,".indexOf(text.charAt(n)) >= 0) n++;
        // Example: with "120" followed by a suffix, n is 3 and value "135" leaves "135" before the
        // same suffix; an empty value just removes the digits, and an empty field gets value
        // inserted at the start.
        text.replace(0, n, value);
    }

    /**
     * The cast is checked by isInstance first; returns the first child of the dashboard fragment
     * of that type, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.fragmentDashboard).getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return (T) f;
        return null;
    }
}
