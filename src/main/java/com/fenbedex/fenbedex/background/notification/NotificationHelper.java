/*
 * Wraps a Context to build and post the app's two kinds of notification. On Android O and later
 * the constructor registers two channels: a default-importance one for alarm notifications and a
 * high-importance one for sync notifications. Before O the same split is made with
 * per-notification priority and defaults. Builders are returned unbuilt so callers can add a style
 * before showNotification builds and posts them. The NotificationManager is fetched on first use
 * and cached.
 */
package com.fenbedex.fenbedex.background.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.fenbedex.fenbedex.R;

public class NotificationHelper extends ContextWrapper {
    public NotificationHelper(Context base) {
        super(base);
        // Channels exist only from API 26. Creating a channel with an id that already exists only
        // updates it, so building a new helper each time the job runs does not duplicate channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "Channel 1", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            // PRIVATE hides the content on a secure lock screen, while the second channel's PUBLIC
            // setting shows it in full.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getManager().createNotificationChannel(notificationChannel);

            notificationChannel = new NotificationChannel("second", "Channel 2", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getManager().createNotificationChannel(notificationChannel);
        }
    }

    private NotificationManager manager;
    /**
     * Action and extra key of the local broadcast that AlarmJobService sends after posting the
     * alarm notification.
     */
    public static final String ACTION_SHOW_SYNC_NOTIFICATION = "AlarmJobService.SHOW_SYNC_NOTIFICATION";
    public static final String ALARM_JOB_RESULT_CODE = "alarm_job_result_code";

    private int getSmallIconResId() {
        return R.drawable.ic_notification_icon;
    }

    private NotificationManager getManager() {
        if (null == manager)
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;
    }

    public void cancel(int notificationId) {
        getManager().cancel(notificationId);
    }

    public Notification.Builder buildSyncNotification(String title, String message) {
        Notification.Builder builder = null;
        // Before O there is no channel, so sound, vibration and maximum priority are set on the
        // builder to get the prominence that the high-importance channel gives on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new Notification.Builder(this, "second");
        else {
            builder = new Notification.Builder(this);
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(getSmallIconResId());
        // The large-icon bitmap is decoded again on every build.
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_icon_fenbedex));
        builder.setShowWhen(true);
        // Sync notifications dismiss themselves when tapped; alarm notifications do not set this.
        builder.setAutoCancel(true);
        return builder;
    }

    public Notification.Builder buildAlarmNotification(String title, String message, PendingIntent pendingIntent) {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, "default");
        } else {
            builder = new Notification.Builder(this);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(getSmallIconResId());
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_icon_fenbedex));
        builder.setShowWhen(true);
        builder.setContentIntent(pendingIntent);
        // On O and later the channel controls sound and vibration, so these defaults take effect
        // only on older versions.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        return builder;
    }

    public void showNotification(int id, Notification.Builder builder) {
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        getManager().notify(id, builder.build());
    }
}
