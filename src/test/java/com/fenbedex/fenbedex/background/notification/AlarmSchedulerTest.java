/*
 * Checks the sync reminder job end to end: scheduleAlarm must leave a persisted pending job with a
 * 48-hour minimum delay and the device id in its extras. Running AlarmJobService on those extras
 * must post the reminder notification, send one local broadcast and queue the job again. The tests
 * share the App context, its JobScheduler and the AppState singleton, whose sync device id and
 * sync time feed the service and the cancel path. The second test shows that
 * cancelAlarmIfNoClipsulines drops the job only when the device list holds no clipsuline, and that
 * it then zeroes the stored sync time.
 */
package com.fenbedex.fenbedex.background.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.device.DiabDevice;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private final Context context = App.getInstance().getAppContext();
    private final JobScheduler scheduler = context.getSystemService(JobScheduler.class);

    /** The hidden JobParameters constructor, given only the job id and extras. */
    private static JobParameters params(PersistableBundle extras) throws Exception {
        // Takes the first public constructor that has a PersistableBundle parameter; get() throws
        // NoSuchElementException if none does.
        Constructor<?> c = Arrays.stream(JobParameters.class.getConstructors())
                .filter(k -> Arrays.asList(k.getParameterTypes()).contains(PersistableBundle.class)).findFirst().get();
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = c.getParameterTypes()[i];
            // Each parameter is filled by its type alone: the bundle gets the extras, every int
            // gets ALARM_JOB_ID, every boolean gets false, and all other types get null, so a
            // constructor with a long or other primitive parameter would make newInstance throw.
            args[i] = t == PersistableBundle.class ? extras : t == int.class ? AlarmScheduler.ALARM_JOB_ID : t == boolean.class ? false : null;
        }
        return (JobParameters) c.newInstance(args);
    }

    @Test
    public void reminderJobNotifiesBroadcastsAndReschedules() throws Exception {
        AlarmScheduler.scheduleAlarm(context, scheduler, "CS04C0001");
        JobInfo job = scheduler.getPendingJob(1122);
        // 48 h × 3600 s × 1000 ms gives 172,800,000 ms.
        assertEquals(48L * 3600 * 1000, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());
        assertEquals("CS04C0001", job.getExtras().getString("device_id"));

        List<Integer> codes = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { codes.add(i.getIntExtra("alarm_job_result_code", -1)); }
        }, new IntentFilter("AlarmJobService.SHOW_SYNC_NOTIFICATION"));
        // Changing the sync device id before the job runs lets the final assertion show that the
        // new job takes its id from AppState, not from the old extras.
        AppState.getInstance().setSyncDeviceId(context, "CS04C0002");
        // Emptying the scheduler means the pending job checked at the end can only be the one the
        // service queued.
        scheduler.cancelAll();
        Robolectric.setupService(AlarmJobService.class).onStartJob(params(job.getExtras()));

        // Runs the work the service posted to the main looper, including local broadcast delivery,
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1122);
        assertEquals(context.getString(R.string.your_lookbook_needs_to_sync_with_your_clipsulin), n.extras.getString(Notification.EXTRA_TEXT));
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking tests only these four flags, so other flags on the intent do not fail the check.
        assertEquals(flags, opened.getFlags() & flags);
        assertEquals("default", n.getChannelId());
        // Exactly one broadcast must arrive, carrying 1000; a missing extra would show up as -1.
        assertEquals(List.of(1000), codes);
        assertEquals("CS04C0002", scheduler.getPendingJob(1122).getExtras().getString("device_id"));
    }

    @Test
    public void alarmStaysWhileAClipIsLeft() {
        // A nonzero sync time makes the reset to 0 at the end visible.
        AppState.getInstance().setSyncTime(context, 5L);
        AlarmScheduler.scheduleAlarm(context, scheduler, "CS04C0001");
        DiabDevice clip = new DiabDevice();
        clip.setType(AppState.DeviceType.clipsuline);
        AlarmScheduler.cancelAlarmIfNoClipsulines(new ArrayList<>(List.of(clip)));
        // One clipsuline in the list is enough to keep the job.
        assertEquals(1, scheduler.getAllPendingJobs().size());

        AlarmScheduler.cancelAlarmIfNoClipsulines(new ArrayList<>());
        assertNull(scheduler.getPendingJob(1122));
        assertEquals(0L, (long) AppState.getInstance().getSyncTime(context));
    }
}
