/*
 * Posts an auto-cancelling notification with the app icon. On Android O and later it first creates
 * the high-importance channel and builds against its id; on older versions it uses the
 * channel-less builder. Every show uses notification id 1, so a new notification replaces the
 * previous one. Vibration is added to the defaults after building.
 */
package com.fenbedex.fenbedex.monogram;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.fenbedex.fenbedex.R;

public class NotificationHelper extends ContextWrapper {

  private String channelId = "channel_1";
  private String channelName = "channel_name_1";
  /**
   * Fetched lazily from the system service on first use by getNotificationManager.
   */
  private NotificationManager manager;

  public NotificationHelper(Context context) {
    super(context);
  }

  /**
   * Calling this on every show is allowed, because creating a channel with an existing id does not
   * add a second channel.
   */
  @RequiresApi(api = Build.VERSION_CODES.O)
  public void createChannel() {
    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
    getNotificationManager().createNotificationChannel(notificationChannel);
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  public NotificationCompat.Builder buildChannelNotification(String title, String body) {
    return new NotificationCompat.Builder(getApplicationContext(), channelId)
        .setContentTitle(title)
        .setContentText(body)
        .setSmallIcon(R.mipmap.app_icon_circle)
        .setAutoCancel(true);
  }

  /**
   * Channel-less builder used for versions below O.
   */
  public NotificationCompat.Builder buildNotification(String title, String body) {
    return new NotificationCompat.Builder(getApplicationContext())
        .setContentTitle(title)
        .setContentText(body)
        .setSmallIcon(R.mipmap.app_icon_circle)
        .setAutoCancel(true);
  }

  /**
   * @param intent clicking action
   */
  public void show(String title, String body, PendingIntent intent) {
    NotificationCompat.Builder notificationBuilder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      createChannel();
      notificationBuilder = buildChannelNotification(title, body);
    } else {
      notificationBuilder = buildNotification(title, body);
    }

    notificationBuilder.setContentIntent(intent);
    Notification notification = notificationBuilder.build();
    notification.defaults |= Notification.DEFAULT_VIBRATE;
    getNotificationManager().notify(1, notification);
  }

  private NotificationManager getNotificationManager() {
    if (manager == null) {
      manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    return manager;
  }

  /**
   * Used by the next createChannel call, so set it before show.
   */
  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }
}
