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
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbedex.fenbedex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void datePickerHandsThePickedDateToItsCaller() {
        Date[] picked = new Date[1];
        DatePickerDialog2 dialog = new DatePickerDialog2(activity, null, "t", "s", "ok", d -> picked[0] = d, "cancel", null);
        dialog.showBounce();
        idle();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(1990, Calendar.MAY, 17);
        dialog.findViewById(R.id.btnPositive).performClick();
        idle();
        Calendar c = Calendar.getInstance();
        c.setTime(picked[0]);
        assertEquals(Arrays.asList(1990, Calendar.MAY, 17), Arrays.asList(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dateTimePickerClosesWithoutListener() {
        DateTimePickerDialog dialog = new DateTimePickerDialog(activity, new Date(), "t", "s", "ok", null, "cancel", null);
        dialog.showBounce();
        idle();
        dialog.findViewById(R.id.btnPositive).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void objectPickerHandsBackTheObjectItself() {
        ArrayList<StringBuilder> objects = new ArrayList<>(Arrays.asList(new StringBuilder("type 1"), new StringBuilder("type 2")));
        Object[] picked = new Object[1];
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
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        assertTrue(dialog.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent().setData(picked)));
        idle();
        assertTrue(new File(path[0]).length() > 0);
        assertFalse(dialog.isShowing());
    }
}
