package com.fenbedex.fenbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.fenbedex.fenbedex.manager.AppState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Base of the start-up and sign-in tests: the server replacement runs, screens are followed by the intents they start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    protected static final String MAIN = "com.fenbedex.fenbedex.pages.main.MainActivity";

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        TestServer.stop();
    }

    @Before
    public void freshProcess() {
        // Each test starts as a new process would: an empty state singleton.
        AppState.getInstance().getProfiles().clear();
        AppState.reset();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The next screen the activity starts, once it has started one. */
    protected static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void assertScreen(String type, Intent intent) {
        assertEquals(type, intent.getComponent().getClassName());
    }

    /** The dialog showing the message, once it shows. */
    protected static Dialog awaitDialog(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView subtitle = dialog == null ? null : dialog.findViewById(R.id.subtitle);
            return subtitle != null && dialog.isShowing() && text.contentEquals(subtitle.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until done holds, at most 30 s of real time (the looper's clock is Robolectric's). */
    protected static void await(BooleanSupplier done) {
        boolean held = false;
        for (int i = 0; i < 3000 && !(held = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue("no answer in time", held);
    }

    protected static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    protected static void click(Activity activity, int view) {
        activity.findViewById(view).performClick();
    }

    /** The request the screen started for a result that matches (earlier starts are passed over). */
    protected static ShadowActivity.IntentForResult started(Activity screen, Predicate<Intent> which) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        await(() -> {
            for (ShadowActivity.IntentForResult r; (r = shadowOf(screen).getNextStartedActivityForResult()) != null; )
                if (which.test(r.intent)) return (found[0] = r) != null;
            return false;
        });
        return found[0];
    }

    /** Picks a small picture in the gallery of the picture dialog just opened by the screen, until picked holds. */
    protected static void pickPicture(Activity screen, BooleanSupplier picked) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFromGallery).performClick();
        ShadowActivity.IntentForResult request = started(screen, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/" + System.nanoTime());
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picked.getAsBoolean();
        });
    }

    /** Holds once the screen's field is set. */
    protected static BooleanSupplier set(Object screen, String field) throws Exception {
        Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return () -> {
            try {
                return f.get(screen) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        };
    }
}
