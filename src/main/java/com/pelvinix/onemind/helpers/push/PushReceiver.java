/*
 * Broadcast entry point that routes push intents by action to the matching PushHelper method:
 * receive, app-was-off, pressed and delete. Any exception from the handlers is caught and printed,
 * so a failing push does not crash the receiver.
 */
package com.pelvinix.onemind.helpers.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = PushReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d(TAG, "Received PushReceiver");
            // Result codes only apply to ordered broadcasts, hence the check before setting one.
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
            if (intent == null) {
                Log.d(TAG, "Receiver intent null");
            } else if (intent.getAction().equalsIgnoreCase(PushHelper.PUSH_RECEIVE)) {
                Log.d(TAG, "pushReceived");
                PushHelper.pushReceived(context, intent);
            } else if (intent.getAction().equalsIgnoreCase(PushHelper.ACTIVATE_WHEN_OFF)) {          /** App was off. create notification from push **/
                Log.d(TAG, "pushWhenOff");
                PushHelper.pushWhenOff(context, intent);
            } else if (intent.getAction().equalsIgnoreCase(PushHelper.PUSH_PRESSED)) {
                Log.d(TAG, "pushPressed");
                PushHelper.pushPressed(context, intent);
            } else if (intent.getAction().equalsIgnoreCase(PushHelper.DELETE)) {
                Log.d(TAG, "pushDelete");
                PushHelper.pushDelete(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
