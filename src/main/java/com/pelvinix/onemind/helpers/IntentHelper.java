/*
 * Static shortcuts that start the app's screens from any Context, attaching extras the target
 * activities read: an email for registration, a JSON string under "json_from_push", or a user id.
 * Session and thought screens get a JSON payload built by JsonHelper.createSessionCreationJson
 * from an id, coordinates and a skip flag. Errors on the payload, session creation and browser
 * paths are caught and logged, while the plain navigation methods let them propagate. isRunning
 * checks the running tasks for a given activity.
 */
package com.pelvinix.onemind.helpers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelvinix.onemind.activities.GuestLoginActivity;
import com.pelvinix.onemind.activities.LoginActivity;
import com.pelvinix.onemind.activities.MainActivity;
import com.pelvinix.onemind.activities.RegisterActivity;
import com.pelvinix.onemind.activities.RequiredActivity;
import com.pelvinix.onemind.activities.SessionActivity;
import com.pelvinix.onemind.activities.SessionCreationActivity;
import com.pelvinix.onemind.activities.ThoughtActivity;
import com.pelvinix.onemind.helpers.data.JsonHelper;

import org.json.JSONObject;

import java.util.List;

public class IntentHelper {
    private final static String TAG = IntentHelper.class.getName();

    public static void goRequiredActivity(Context context) {
        Log.d(TAG, "goRequiredActivity");
        context.startActivity(new Intent(context, RequiredActivity.class));
    }

    public static void goGuestLoginActivity(Context context) {
        Log.d(TAG, "goGuestLoginActivity");
        context.startActivity(new Intent(context, GuestLoginActivity.class));
    }

    public static void goLoginActivity(Context context) {
        Log.d(TAG, "goLoginActivity");
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * The address travels under the "email" extra for the registration screen to read.
     */
    public static void goRegisterActivity(Context context, String emailId) {
        Intent registrationIntent = new Intent(context, RegisterActivity.class);
        registrationIntent.putExtra("email", emailId);
        context.startActivity(registrationIntent);
    }

    /**
     * Starts MainActivity as the root of a fresh task, clearing any existing activities;
     * FLAG_ACTIVITY_NEW_TASK also lets this be called from a non-activity context such as a
     * service or receiver.
     */
    public static void openMainActivity(Context context, String json) {
        Log.d(TAG, "Show Relevant PopUp Activity After MainActivity");
        Log.d(TAG, "json_from_push:\n" + json);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("json_from_push",json);
        context.startActivity(intent);
    }

    public static void goSpecificUserActivity(Context context, String id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("specific_user_detail", id);
        context.startActivity(intent);
    }

    private static void goSettingsActivity(Context context) {
        Log.i(TAG, "Go Settings Activity");
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Builds the session JSON with the given coordinates and skip flag and hands it to
     * SessionActivity as a string extra; a failure while building or launching is logged and
     * nothing opens.
     */
    public static void goSpecificSessionActivity(Context context, String session_id, double latitude, double longitude, boolean skip) {
        try {
            Log.i(TAG, "goSpecificSessionActivity");
            JSONObject jsonObject = JsonHelper.createSessionCreationJson(context, session_id, latitude, longitude, null, null, skip);
            Intent intent = new Intent(context, SessionActivity.class);
            intent.putExtra("json_from_push",jsonObject.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the full overload with coordinates 0, 0 and skip false.
     */
    public static void goSpecificSessionActivity(Context context, String session_id) {
        try {
            Log.i(TAG, "goSpecificSessionActivity");
            JSONObject jsonObject = JsonHelper.createSessionCreationJson(context, session_id, 0, 0, null, null, false);
            Intent intent = new Intent(context, SessionActivity.class);
            intent.putExtra("json_from_push",jsonObject.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the session creation JSON builder with the thought id, so ThoughtActivity receives
     * the same payload shape under the same extra key.
     */
    public static void goSpecificThoughtActivity(Context context, String thought_id) {
        try {
            Log.i(TAG, "goSpecificThoughtActivity");
            JSONObject jsonObject = JsonHelper.createSessionCreationJson(context, thought_id, 0, 0, null, null, false);
            Intent intent = new Intent(context, ThoughtActivity.class);
            intent.putExtra("json_from_push",jsonObject.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goSessionCreationActivity(Context context) {
        try {
            context.startActivity(new Intent(context, SessionCreationActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs push_type, then routes every push to the session screen for session_id at coordinates
     * 0, 0.
     */
    public static void goRelevantActivityByPushType(Context context, JSONObject jobj, String session_id, int push_type){
        Log.d(TAG, "goRelevantActivityByPushType");
        Log.d(TAG, "" + push_type);
        goSpecificSessionActivity(context, session_id, 0, 0, false);
    }

    /**
     * Opens the terms page in whatever app handles ACTION_VIEW for the URL; if none can, the
     * exception is logged.
     */
    public static void goTermsActivity(Context context) {
        Log.i(TAG, "Go Terms Activity");

        try {
            String url = "http://www.appsite.example/terms";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the activity's canonical name, ignoring case, against the base activity of each
     * running task. Returns false if none matches or the system refuses the query with a
     * SecurityException.
     */
    public static boolean isRunning(Context ctx, Class activity) {
        try {
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

            // Integer.MAX_VALUE asks for as many tasks as the system will report.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (activity.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                    return true;
            }
        } catch (SecurityException e) {
        }
        return false;
    }
}
