/*
 * Runs when the sync-reminder job fires. It posts an alarm notification that opens the splash
 * screen in a fresh task, sends a local broadcast so receivers in the app learn that the alarm
 * fired, and then schedules the same job again, so the reminder repeats each time it runs. Title
 * and message come from the job extras written by AlarmScheduler.scheduleAlarm. The device id for
 * the next round is reloaded from AppState.
 */
package com.fenbedex.fenbedex.background.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenbedex.fenbedex.app.App;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;

public class AlarmJobService extends JobService {
    private NotificationHelper alarmNotifier;

    @Override
    public void onCreate() {
        super.onCreate();

        // Built once per service instance; its constructor also creates the notification channels
        // that the alarm notification is posted on.
        alarmNotifier = new NotificationHelper(getApplicationContext());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
        // makes the splash screen replace any task that already exists.
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance().getAppContext(),
                0, notificationIntent,0);

        // Create the notification

        alarmNotifier.showNotification(AlarmScheduler.ALARM_JOB_ID,
                alarmNotifier.buildAlarmNotification(params.getExtras().getString("alarm_title"),
                        params.getExtras().getString("alarm_msg"),
                        pendingIntent)
                        .setStyle(new Notification.BigTextStyle()));

        Intent localIntent = new Intent();
        localIntent.setAction(NotificationHelper.ACTION_SHOW_SYNC_NOTIFICATION);
        localIntent.putExtra(NotificationHelper.ALARM_JOB_RESULT_CODE, 1000);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);

        String deviceId = AppState.getInstance().getSyncDeviceId(App.getInstance().getAppContext());

        JobScheduler scheduler = (JobScheduler) App.getInstance().getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling under the same ALARM_JOB_ID replaces any pending job rather than adding a
        // second one.
        AlarmScheduler.scheduleAlarm(App.getInstance().getAppContext(),scheduler, deviceId);

        // false tells the system the work finished synchronously, so jobFinished is never called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means the job is not rescheduled if the system stops it early.
        return false;
    }
}
