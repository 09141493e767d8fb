package com.fenbedex.fenbedex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.account.conversations.ConversationsActivity;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FCMServiceTest extends AppFlow {
    private final FCMService service = Robolectric.setupService(FCMService.class);
    private final NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    private void push(String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void newMessagePushOpensTheConversations() throws Exception {
        AppState.getInstance().setToken(RuntimeEnvironment.getApplication(), "seed-token-alice");
        push("data", "{\"data\":{\"type\":\"NEW_MESSAGE\"}}");
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_received), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(notifications.getNotificationChannel(n.getChannelId()).getId(), "channel_1");
        Intent splash = shadowOf(n.contentIntent).getSavedIntent();
        assertScreen(SplashScreenActivity.class.getName(), splash);
        assertScreen(ConversationsActivity.class.getName(), next(open(next(open(splash)))));
    }

    @Test
    public void otherPushesPostNothing() {
        push("data", "{\"data\":{\"type\":\"NEW_POST\"}}");
        push("data", "not json");
        push("receiver", "intercom_sdk");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
