/*
 * Handles Firebase Cloud Messaging callbacks for the app. Intercom pushes go to the Intercom push
 * client. Other messages are parsed from a nested JSON payload, and a NEW_MESSAGE type becomes a
 * notification that opens the splash screen with a flag asking it to show the conversation. A new
 * token is sent to Intercom every time, and to the app's own server only when AppState already
 * holds a primary config.
 */
package com.fenbedex.fenbedex.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.fenbedex.fenbedex.R;
import com.fenbedex.fenbedex.manager.AppState;
import com.fenbedex.fenbedex.monogram.NotificationHelper;
import com.fenbedex.fenbedex.api.request.UpdatePushTokenRequest;
import com.fenbedex.fenbedex.pages.splash.SplashScreenActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;

import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    private final IntercomPushClient intercomClient = new IntercomPushClient();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Map<String, String> data = message.getData();

        // Intercom pushes are handled and returned early, so they never reach the JSON parsing
        // below, which expects a different payload shape.
        if(intercomClient.isIntercomPush(data)) {
            intercomClient.handlePush(getApplication(), data);
            return;
        }

        try {
            if(message.getData().size() > 0) {
                // The payload is nested: the "data" entry holds a JSON string whose "data" object
                // carries "type". A missing key or bad JSON throws, and the catch logs the
                // error and drops the message.
                JSONObject dataForm = new JSONObject(message.getData());
                dataForm = new JSONObject(dataForm.getString("data"));
                dataForm = dataForm.getJSONObject("data");
                String messageUpdateType = dataForm.getString("type");

                if(messageUpdateType.equals("NEW_MESSAGE")) {
                    Intent intent = new Intent(this, SplashScreenActivity.class);
                    intent.putExtra("showConversationMessage", true);
                    // Clearing the task makes the tapped notification start the app from a fresh
                    // splash screen instead of on top of an existing stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each
                    // later notification overwrites the extras of the earlier one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    String appName = this.getString(R.string.app_name);
                    String messageReceivedString = this.getString(R.string.message_received);
                    NotificationHelper notificationHelper = new NotificationHelper(this.getApplicationContext());
                    notificationHelper.setChannelName(messageReceivedString);
                    notificationHelper.show(appName, messageReceivedString, pendingIntent);
                }
            }
        } catch (Exception e) {
            Log.e("MyAppTAG", "FCMService -> could not handle push message", e);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("MyAppTAG", "FCMService -> ON NEW TOKEN");
        intercomClient.sendTokenToIntercom(getApplication(), token);

        // Without a primary config the server update is skipped, while Intercom has already
        // received the token above.
        if(AppState.getInstance().getPrimaryConfig() == null)
            return;

        new UpdatePushTokenRequest(token, null, null).execute(false);
    }
}
