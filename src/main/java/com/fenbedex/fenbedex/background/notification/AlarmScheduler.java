/*
 * Manages one persisted JobScheduler job that reminds the user to sync a clipsuline device.
 * scheduleAlarm queues the job with a two-day minimum delay. cancelAlarm clears the stored sync
 * time and device id in AppState and then removes the job. cancelAlarmIfNoClipsulines cancels only
 * when the given list contains no clipsuline.
 */
package com.fenbedex.fenbedex.background.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.device.DiabDevice;

import java.util.ArrayList;

public class AlarmScheduler {

    public static void cancelAlarm() {
        AppState.getInstance().setSyncTime(App.getInstance().getAppContext(), 0L);
        AppState.getInstance().setSyncDeviceId(App.getInstance().getAppContext(), "");

        JobScheduler scheduler = (JobScheduler) App.getInstance().getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(ALARM_JOB_ID);
    }

    public static void cancelAlarmIfNoClipsulines(ArrayList<DiabDevice> devices) {
        boolean clipsulineFound = false;

        // An empty list skips the scan and goes straight to cancelAlarm.
        if (devices.size() != 0) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getType() == AppState.DeviceType.clipsuline) {
                    clipsulineFound = true;
                    break;
                }
            }

            if (clipsulineFound)
                return; // found clipsuline, so alarm is still needed
        }

        cancelAlarm();
    }

    /**
     * The job and the notification it posts both use this id, so each reschedule replaces the
     * pending job and each new alarm replaces the shown notification.
     */
    public static final int ALARM_JOB_ID = 1122;

    public static void scheduleAlarm(final Context context, JobScheduler scheduler,String deviceId) {
        // 2 days × 24 h × 3600 s × 1000 ms = 172800000 ms; this is a minimum, and the system may
        // run the job later.
        long localDelayTwoDays = 172800000L;
        PersistableBundle extras = new PersistableBundle();
        extras.putString("device_id", deviceId);
        extras.putString("alarm_title", context.getString(R.string.app_name));
        extras.putString("alarm_msg", context.getString(R.string.your_lookbook_needs_to_sync_with_your_clipsulin));
        // The component uses a literal package string, which must match the app's package for the
        // job to reach AlarmJobService. setPersisted keeps the job across reboots and needs the
        // RECEIVE_BOOT_COMPLETED permission.
        JobInfo.Builder job = new JobInfo.Builder(ALARM_JOB_ID, new ComponentName("com.fenbedex.fenbedex", AlarmJobService.class.getName()))
                .setMinimumLatency(localDelayTwoDays)
                .setPersisted(true)
                .setExtras(extras);
        scheduler.schedule(job.build());
    }

}
