/*
 * Drives each dialog on a live AppCompatActivity: the test shows it with showBounce where that
 * matters, clicks views by id, and catches what the dialog hands back through a callback that
 * writes into a one-element array. idle() advances the main looper clock so that delayed showing
 * and dismissing work has run before any check. The checks cover picker values, closing when no
 * listener is set, the refusal messages for an empty category choice and a blank post, and
 * TakePictureDialog's round trip through startActivityForResult and onActivityResult for both the
 * gallery and the camera.
 */
package com.fenbedex.fenbedex.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * A fresh activity for every test, since JUnit creates a new instance for each test.
     */
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private static void idle() {
        // Advancing one second runs anything the dialog posts with a delay up to that length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void datePickerHandsThePickedDateToItsCaller() {
        Date[] picked = new Date[1];
        // A null start date is accepted, and the picked Date comes back through the lambda.
        DatePickerDialog2 dialog = new DatePickerDialog2(activity, null, "t", "s", "ok", d -> picked[0] = d, "cancel", null);
        dialog.showBounce();
        idle();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(1990, Calendar.MAY, 17);
        dialog.findViewById(R.id.btnPositive).performClick();
        idle();
        Calendar c = Calendar.getInstance();
        c.setTime(picked[0]);
        // Only year, month and day are compared, so the time of day in the Date does not matter.
        assertEquals(Arrays.asList(1990, Calendar.MAY, 17), Arrays.asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        // The positive click also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dateAndDateTimePickersCloseWithoutListener() {
        // Both pickers are built with a null listener, and the positive click must still close
        // them without throwing.
        for (BaseDialog dialog : new BaseDialog[]{new DateTimePickerDialog(activity, new Date(), "t", "s", "ok", null, "cancel", null),
                new DatePickerDialog2(activity, new Date(), "t", "s", "ok", null, "cancel", null)}) {
            dialog.showBounce();
            idle();
            dialog.findViewById(R.id.btnPositive).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void yearTimeAndHeightPickersHandBackTheirValues() {
        Object[] picked = new Object[4];
        // These three dialogs are never shown; clicking the positive button on the built views is
        // enough to fire their callbacks.
        new YearPickerDialog(activity, 1990, "t", "s", "ok", y -> picked[0] = y, "cancel", null).findViewById(R.id.btnPositive).performClick();
        new TimePickerDialog(activity, 21, 45, "t", "s", "ok", (h, m) -> picked[1] = h * 60 + m, "cancel", null).findViewById(R.id.btnPositive).performClick();
        new HeightPickerDialog(activity, "cm", 172.5f, (text, cm) -> {
            picked[2] = text;
            picked[3] = cm;
        }, null).findViewById(R.id.btnPositive).performClick();
        // The year comes back as the string 1990, the time folds to 21 × 60 + 45 = 1305 minutes,
        // and the height comes back as both the text 172.5 and the float 172.5.
        assertEquals(Arrays.asList("1990", 21 * 60 + 45, "172.5", 172.5f), Arrays.asList(picked));
    }

    @Test
    public void clubCategoriesRefuseAnEmptyChoice() {
        List<?>[] chosen = new List<?>[1];
        SelectClubCategoriesDialog dialog = new SelectClubCategoriesDialog(activity, "t", "s", "ok", "cancel", null, new ArrayList<>(), c -> chosen[0] = c);
        dialog.showBounce();
        idle();
        // With nothing selected, the callback is not called and the refusal text appears in the
        // subtitle of the most recently shown dialog.
        dialog.findViewById(R.id.btnPositive).performClick();
        assertNull(chosen[0]);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.subtitle);
        assertEquals(activity.getString(R.string.please_select_at_least_one_category), message.getText().toString());
        // Clicking rootView leaves the first ClubType selected, so the second positive click hands
        // back a one-element list of it.
        dialog.findViewById(R.id.rootView).performClick();
        dialog.findViewById(R.id.btnPositive).performClick();
        assertEquals(Collections.singletonList(AppState.ClubType.values()[0]), chosen[0]);
    }

    @Test
    public void objectPickerHandsBackTheObjectItself() {
        ArrayList<StringBuilder> objects = new ArrayList<>(Arrays.asList(new StringBuilder("type 1"), new StringBuilder("type 2")));
        Object[] picked = new Object[1];
        // Starts on index 1 and must return that very object, not a copy or its text.
        new ObjectPickerDialog(activity, objects, 1, "t", "s", "ok", o -> picked[0] = o, "cancel", null).findViewById(R.id.btnPositive).performClick();
        assertSame(objects.get(1), picked[0]);
    }

    @Test
    public void postTextRefusesABlankMessage() {
        String[] posted = new String[1];
        PostTextDialog dialog = new PostTextDialog(activity, m -> posted[0] = m);
        dialog.showBounce();
        idle();
        ((EditText) dialog.findViewById(R.id.editMessage)).setText("  ");
        dialog.findViewById(R.id.btnPositive).performClick();
        idle();
        assertNull(posted[0]);
        assertTrue(dialog.isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.subtitle);
        assertEquals(activity.getString(R.string.you_can_not_post_an_empty_message), message.getText().toString());
    }

    @Test
    public void takePictureHandsBackTheImagePickedInTheGallery() throws Exception {
        String[] path = new String[1];
        TakePictureDialog dialog = new TakePictureDialog(activity, 600, p -> path[0] = p);
        dialog.showBounce();
        idle();
        dialog.findViewById(R.id.btnFromGallery).performClick();
        // The gallery button starts an ACTION_GET_CONTENT request through the activity, and its
        // request code is replayed below.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo(jpeg);
        Uri picked = Uri.parse("content://media/external/images/1");
        // The content resolver returns the JPEG bytes for this Uri, so the dialog can read the
        // picked image.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        // true means the dialog took the result for its request code.
        assertTrue(dialog.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(picked)));
        idle();
        // The returned path names a non-empty file the dialog wrote, and the dialog closes
        // afterwards.
        assertTrue(new File(path[0]).length() > 0);
        assertFalse(dialog.isShowing());
    }

    private static void photo(OutputStream out) {
        // A blank 40 × 30 bitmap written as JPEG at quality 90.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    @Test
    public void takePictureHandsBackThePhotoTakenWithTheCamera() throws Exception {
        String[] path = new String[1];
        TakePictureDialog dialog = new TakePictureDialog(activity, 600, p -> path[0] = p);
        dialog.showBounce();
        idle();
        dialog.findViewById(R.id.btnFromCamera).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());

        // The camera intent names an output Uri; the photo is written to the external pictures
        // folder under that Uri's last path segment, where the dialog reads it back.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            photo(out);
        }
        // No data intent is passed, because the camera result is read from the output file, not
        // from the intent.
        assertTrue(dialog.onActivityResult(request.requestCode, Activity.RESULT_OK, null));
        idle();
        assertTrue(new File(path[0]).length() > 0);
        assertFalse(dialog.isShowing());
    }
}
