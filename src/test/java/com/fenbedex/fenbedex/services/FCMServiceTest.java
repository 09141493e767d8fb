/*
 * Drives the push-message service directly with hand-built messages, then checks what the
 * notification manager holds and what the test server logs. Each push wraps one key/value pair in
 * a Bundle and passes it to onMessageReceived on the service this test instance built. The first
 * test follows a notification's content intent through the splash screen to the conversations
 * screen. The second sends three other kinds of message and expects no notification. The third
 * shadows Play services availability and the Firebase instance id, so a token can be traced from
 * the device to the server log.
 */
package com.fenbedex.fenbedex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.fenbedex.fenbedex.AppFlow;
import com.fenbedex.fenbedex.TestServer;
import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.pages.main.account.conversations.ConversationsActivity;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

public class FCMServiceTest extends AppFlow {
    /**
     * Robolectric builds the service and runs its onCreate; JUnit makes a new test instance for
     * each test, so each test gets its own service.
     */
    private final FCMService service = Robolectric.setupService(FCMService.class);
    private final NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    /**
     * Builds a data-only message whose whole payload is the single string under key, so the
     * service sees exactly the JSON (or non-JSON) held in value.
     */
    private void push(String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void newMessagePushOpensTheConversations() throws Exception {
        // Stores a session token before the push, so the splash screen later opened from the
        // notification starts with that token.
        AppState.getInstance().setToken(RuntimeEnvironment.getApplication(), "seed-token-alice");
        push("data", "{\"data\":{\"type\":\"NEW_MESSAGE\"}}");
        // Id 1 is the id the service is expected to post a new-message notification under; the
        // lookup gives null for any other id, and the next line then fails.
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_received), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(notifications.getNotificationChannel(n.getChannelId()).getId(), "channel_1");
        // The content intent is a PendingIntent; its shadow returns the Intent it was made from,
        // which must target the splash screen rather than the conversations screen itself.
        Intent splash = shadowOf(n.contentIntent).getSavedIntent();
        assertScreen(SplashScreenActivity.class.getName(), splash);
        // Follows two launches from the splash intent, each an open followed by next, and expects
        // the conversations screen at the end.
        assertScreen(ConversationsActivity.class.getName(), next(open(next(open(splash)))));
    }

    @Test
    public void otherPushesPostNothing() {
        // A type other than NEW_MESSAGE, a body that is not JSON and a message without the data
        // key must each post nothing, and none may throw, or the assertion is never reached.
        push("data", "{\"data\":{\"type\":\"NEW_POST\"}}");
        push("data", "not json");
        push("receiver", "intercom_sdk");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** Play services are there and Firebase hands out "main-token" (both played by the test). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Reports Play services as available so the app goes on to ask Firebase for a token.
         */
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
    }

    @Implements(FirebaseInstanceId.class)
    public static class InstanceIds {
        @Implementation
        public static FirebaseInstanceId getInstance() {
            // Builds a FirebaseApp from minimal options so a FirebaseInstanceId can be constructed
            // around it.
            FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                    new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("fenbedex").build());
            // Shadow.newInstance calls the constructor with these parameter types; the two
            // providers and the installations API are null, and the shadowed getInstanceId below
            // does not use them.
            return Shadow.newInstance(FirebaseInstanceId.class, new Class<?>[] {FirebaseApp.class, Provider.class, Provider.class, FirebaseInstallationsApi.class}, new Object[] {app, null, null, null});
        }

        @Implementation
        public Task<InstanceIdResult> getInstanceId() {
            // An already completed task, so listeners get "main-token" at once with no network
            // call.
            return Tasks.forResult(new InstanceIdResult() {
                public String getId() { return "id"; }
                public String getToken() { return "main-token"; }
            });
        }
    }

    @Test
    @Config(shadows = {PlayServices.class, InstanceIds.class})
    public void pushTokensReachTheServerOnceAUserIsLoaded() throws Exception {
        // A token that arrives before any user is loaded; the last assertion checks that it never
        // reaches the server.
        service.onNewToken("token-before-login");
        AppState.getInstance().setToken(RuntimeEnvironment.getApplication(), "seed-token-alice");
        // Opening the splash screen and the activity it starts loads the user, after which the
        // token from getInstanceId is expected on the server.
        open(next(open(SplashScreenActivity.class)));
        String alice = "push token for alice.durand@patients.example: ";
        // The server logs one line per token it receives, prefixed with the user's address;
        // polling that log keeps the test in step with the background request.
        await(() -> TestServer.output.contains(alice + "main-token"));
        // A token refresh after login must be sent straight away for the loaded user.
        service.onNewToken("fcm-token");
        await(() -> TestServer.output.contains(alice + "fcm-token"));
        assertTrue(TestServer.output.stream().noneMatch(line -> line.endsWith("token-before-login")));
    }
}
