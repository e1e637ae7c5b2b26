/*
 * Receives Firebase Cloud Messaging callbacks for the app. Each incoming message with a non-empty
 * data map is turned into a JSON string and passed to PushHelper, which decides whether and how to
 * show a notification. The remaining callbacks and the notification payload are only logged.
 */
package com.pelvinix.onemind.helpers.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class OneMindFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = OneMindFirebaseMessagingService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived");

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // The intent action is only logged here, and the PUSH_PRESSED and DELETE branches below
        // also just log; nothing is routed from them.
        if(remoteMessage.toIntent() != null && remoteMessage.toIntent().getAction() != null)
            Log.d(TAG, remoteMessage.toIntent().getAction());
        if(remoteMessage.toIntent() != null && remoteMessage.toIntent().getAction() != null &&
                remoteMessage.toIntent().getAction().equals(PushHelper.PUSH_PRESSED)){
            Log.d(TAG, "PUSH_PRESSED");
        } else if(remoteMessage.toIntent() != null && remoteMessage.toIntent().getAction() != null &&
                remoteMessage.toIntent().getAction().equals(PushHelper.DELETE)){
            Log.d(TAG, "DELETE");
        }

        // A message that carries only a notification payload skips handleNow, so PushHelper never
        // sees it.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // JSONObject(Map) makes one key per data entry and keeps the values as strings, so a
            // type arrives as, for example, "5" and PushHelper parses it later.
            JSONObject json = new JSONObject(remoteMessage.getData());
            handleNow(json);
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The refreshed token is only logged in this method.
        Log.d(TAG, "Refreshed token: " + token);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Passes the data payload on to PushHelper.
     */
    private void handleNow(JSONObject json) {
        if (json != null) {
            // The String overload of pushReceived creates the shared message list before it
            // evaluates the payload.
            PushHelper.pushReceived(this , json.toString());

            Log.d(TAG, "Full additionalData:\n" + json.toString());
        }
    }
}
