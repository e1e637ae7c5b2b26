/*
 * Turns push payloads into Android notifications and handles what happens when they are tapped or
 * dismissed. Incoming data, either a JSON string or one pulled from an intent by assemblePushData,
 * goes through showNotificationIfNeeded. Session chat pushes for the chat already on screen are
 * dropped. Chat types are merged per parent object into one inbox-style notification tracked in
 * the static pushMessages list, and other types get a single notification. Each notification
 * carries a tap intent to MainActivity and a delete intent back to PushReceiver, both keyed by the
 * notification id. The pushReceived overloads create pushMessages before the chat path needs it.
 */
package com.pelvinix.onemind.helpers.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.MainActivity;
import com.pelvinix.onemind.activities.SessionActivity;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.data.JsonHelper;
import com.pelvinix.onemind.objects.PushMessageObject;
import com.parse.ParseObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PushHelper {

    private static final String TAG = PushHelper.class.getName();

    /**
     * PushReceiver compares these action strings case-insensitively. PUSH_PRESSED marks the tap
     * intent built by createNotificationAction, and DELETE marks the dismiss intent built by
     * createNotificationDeleteAction.
     */
    public static final String PUSH_RECEIVE = "com.pelvinix.onemind.push.intent.RECEIVE";
    public static final String ACTIVATE_WHEN_OFF = "com.pelvinix.onemind.push.intent.ACTIVATE_WHEN_OFF";
    public static final String PUSH_PRESSED = "com.pelvinix.onemind.push.intent.PUSH_PRESSED";
    public static final String DELETE = "com.pelvinix.onemind.push.intent.DELETE";
    private static Locale savedLocale;

    public static Resources resources;

    /**
     * Created lazily by the public entry points. Entries for a chat parent stay until pushDelete
     * or removeNotificationFromPushMessages drops them, so later messages for the same parent are
     * merged with them.
     */
    public static ArrayList<PushMessageObject> pushMessages;     // array containing content, objectId and notificationId
    /**
     * Plain and chat notifications share one channel id. On Android 8 and later both therefore use
     * the importance set when the channel was first created.
     */
    private static final String CHANNEL_ID = "channel_1";

    /**
     * These codes are matched against the numeric push_type field of a payload. Comparisons use
     * getValue and not the ordinal, so the numbers, not the order of the constants, must match the
     * sender; for example "10" is PRIVATE_CHAT_PUSH, one of the three merged chat types.
     */
    public enum PUSH_TYPE {
        SESSION_CHANGED(0),
        SESSION_CREATED(1),
        SESSION_NEW_ATTENDER(2),
        USER_NEW_FOLLOWER(3),
        SESSION_DELETED(4),
        SESSION_CHAT_PUSH(5),
        FOLLOWERS_CHAT_PUSH(6),
        REFUND_REQUESTED_PUSH(7),
        REFUNDED_PUSH(8),
        REFUNDED_DELETED_PUSH(9),
        PRIVATE_CHAT_PUSH(10),
        NEARBY_USERS_PUSH(11),
        INVITE_USERS_PUSH(12),
        LOCATION_INVITE_USERS_PUSH(13),
        STUDIO_INVITE_TEACHER_PUSH(14),
        RELEVANT_PARTNER_UP(15),
        STUDIO_CHAT_PUSH(16),
        LOGIN(17),
        SESSION_ATTENDER_LEFT(18);

        private final int mValue;

        PUSH_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }


    /**
     * Extracts the JSON from a broadcast intent via assemblePushData. A null result is passed
     * straight to showNotificationIfNeeded, where any exception is caught.
     */
    public static void pushReceived(Context context, Intent intent) {
        Log.d(TAG, "pushReceived");
        if (null == pushMessages) {
            pushMessages = new ArrayList<>();
        }

        showNotificationIfNeeded(context, assemblePushData(intent));
    }

    /**
     * The list is created here so that the chat path in addMessagePushToMessageArray can add to
     * it.
     */
    public static void pushReceived(Context context, String pushData) {
        Log.d(TAG, "pushReceived");
        if (null == pushMessages) {
            pushMessages = new ArrayList<>();
        }

        showNotificationIfNeeded(context, pushData);
    }

    public static void pushWhenOff(Context context, Intent intent) {
        if (null == pushMessages) {
            pushMessages = new ArrayList<>();
        }
        Log.d(TAG, "Create Notification From Push (App was off)");
    }

    /**
     * Reads the extras that createNotificationAction writes.
     */
    public static void pushPressed(Context context, Intent intent) {
        Log.d(TAG, "pushPressed");
        if (null == pushMessages) {
            pushMessages = new ArrayList<>();
        }

        String pushData = intent.getStringExtra("json_from_push");
        String objectId = intent.getStringExtra(context.getString(R.string.push_object_id));
        String notificationId = intent.getStringExtra(context.getString(R.string.push_notification_id));
        // The type is parsed before the empty check. A missing or non-numeric type throws out of
        // this method, PushReceiver catches it, and MainActivity is not opened.
        int pushType = Integer.parseInt(intent.getStringExtra(context.getString(R.string.push_type)));
        // Only the raw JSON is passed to IntentHelper.openMainActivity; the object id and type are
        // just logged.
        if (null != pushData && pushData.length() > 0) {
            setUserNotificationAsRead(notificationId);
            Log.d(TAG, "Open Notification From Push - objectId = " + objectId);
            Log.d(TAG, "Open Notification From Push - pushType = " + pushType);
            IntentHelper.openMainActivity(context , pushData);
        }
    }

    /**
     * Handles the dismiss intent from createNotificationDeleteAction. The notification is already
     * off the status bar, so only the pushMessages entries with that parent object id are removed,
     * and the next chat push for that parent starts a fresh merged list.
     */
    public static void pushDelete(Context context, Intent intent) {
        try {
            Log.d(TAG, "pushDelete");
            String objectId = intent.getStringExtra(context.getString(R.string.push_object_id));
            if (objectId != null && objectId.length() > 0) {
                removeNotificationFromPushMessages(objectId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request code is the notification id. PendingIntents with equal intents (extras are
     * ignored in that comparison) and equal request codes are the same PendingIntent, and
     * FLAG_UPDATE_CURRENT would then overwrite the extras of an earlier notification.
     */
    public static PendingIntent createNotificationAction(Context context , String pushData  , int notificationId) {
        Log.d("notificationAction", "Show Relevant Activity");

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(PUSH_PRESSED);
        // With SINGLE_TOP and CLEAR_TOP, a running MainActivity receives the intent through
        // onNewIntent and the activities above it are cleared, instead of a new instance being
        // stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // checkForPushDataFromMain and pushPressed read the payload back under this key. The id
        // extras below are string values read from the same JSON.
        intent.putExtra("json_from_push" , pushData);
        intent.putExtra(context.getString(R.string.push_object_id), JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_object_id)));
        intent.putExtra(context.getString(R.string.push_type), JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_type)));
        intent.putExtra(context.getString(R.string.push_message_object_id), JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_message_object_id)));
        intent.putExtra(context.getString(R.string.push_notification_id), JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_notification_id)));
        return PendingIntent.getActivity(context.getApplicationContext(), notificationId, intent, pendingIntentFlags());
    }

    /**
     * Builds the dismiss action, sent as a broadcast to PushReceiver, which routes DELETE to
     * pushDelete. It carries only ids, not push_type or the raw JSON. Broadcast and activity
     * PendingIntents are kept apart, so sharing the notification id with the tap action causes no
     * clash.
     */
    public static PendingIntent createNotificationDeleteAction(Context context , String pushData  , int notificationId) {
        Log.d("notificationAction", "Show Relevant Activity");
        Intent intent = new Intent(context, PushReceiver.class);
        intent.setAction(DELETE);
        intent.putExtra(context.getString(R.string.push_object_id), JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_object_id)));
        intent.putExtra(context.getString(R.string.push_message_object_id), JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_message_object_id)));
        intent.putExtra(context.getString(R.string.push_notification_id), JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_notification_id)));
        return PendingIntent.getBroadcast(context, notificationId, intent, pendingIntentFlags());
    }

    /**
     * FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
     */
    private static int pendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    // #Region HELPERS

    public static String assemblePushData(Intent intent) {
        // Checks the sources in a fixed order and keeps the first hit: a non-empty "data" string
        // extra, then the "custom" string inside a "data" bundle, then a "com.parse.Data" extra,
        // then a non-empty "general_push" string. If none is present it returns null.
        String pushJson = null;
        try {
            if (null != intent.getStringExtra("data") && intent.getStringExtra("data").length() > 0) {
                pushJson = intent.getStringExtra("data");
            } else if (null != intent.getBundleExtra("data") && null != intent.getBundleExtra("data").getString("custom")) {
                pushJson = intent.getBundleExtra("data").getString("custom");
            } else if (null != intent.getExtras() && null != intent.getExtras().getString("com.parse.Data")) {
                pushJson = intent.getExtras().getString("com.parse.Data");
            } else if (null != intent.getStringExtra("general_push") && intent.getStringExtra("general_push").length() > 0) {
                pushJson = intent.getStringExtra("general_push");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception "general_push" is the fallback, and that extra may itself be null.
            pushJson = intent.getStringExtra("general_push");
        }
        return pushJson;
    }

    /**
     * Cancels every status-bar notification whose stored parent object id equals the given
     * object's id, scanning from the end, but leaves the entries in pushMessages. An exception for
     * one entry, such as a null parent id, is ignored and the scan goes on.
     */
    public static synchronized void removeStatusBarNotifications(Context context, ParseObject parseObject) {
        if (null != pushMessages && pushMessages.size() > 0) {
            Log.e(TAG, "Messages already in Notification: " + pushMessages.size());
            for (int i = pushMessages.size() - 1; i >= 0; --i) {
                try {
                    if (pushMessages.get(i).getParentObjectId().equals(parseObject.getObjectId())) {
                        Log.e(TAG, "Remove " + pushMessages.get(i).getChatPushContent());
                        removeNotificationFromStatusBar(context, pushMessages.get(i).getNotificationId());
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Remove notifications from Store Array
     */
    public static synchronized void removeNotificationFromPushMessages(String id) {
        try {
            // A null or empty list, or a null or empty id, does nothing. Like the other
            // synchronized helpers, this locks on the PushHelper class.
            if (null != pushMessages && !pushMessages.isEmpty()) {
                if (null != id && id.length() > 0) {
                    // Walks from the last index down so that removing entry i leaves the indexes
                    // still to visit unchanged. With three entries and matches at 1 and 2, it
                    // removes 2 and then 1. A forward loop would shift the second match into index
                    // 1 after it had passed, and skip it.
                    for (int i = pushMessages.size() - 1; i >= 0; --i) {
                        if (pushMessages.get(i).getParentObjectId().equals(id)) {
                            pushMessages.remove(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the notification posted under this id; an id with no showing notification changes
     * nothing.
     */
    public static synchronized void removeNotificationFromStatusBar(Context context, int id) {
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void removeAllNotificationFromStatusBar(Context context) {
        try {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void setUserNotificationAsRead(String id) {
    }

    /**
     * Entry point for every payload. The title comes from push_session_alert and the body from
     * push_title, and both must be non-empty or nothing is shown. For example, push_type "6" goes
     * to addMessagePushToMessageArray and "3" to showNotification. A missing or non-numeric
     * push_type throws in checkIfRelevantChat, the catch below swallows it, and nothing is shown.
     */
    public static void showNotificationIfNeeded(Context context, String pushData) {
        try {
            String title = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_session_alert));
            String content = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_title));
            String pushType = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_type));

            // checkIfRelevantChat returns true only when the message belongs to the session chat
            // on screen, and such pushes are dropped here.
            if(!checkIfRelevantChat(context, pushData)) {   // if user not in chat , show notification\message
                if (title != null && title.length() > 0 && content != null && content.length() > 0 ) {
                    // Only types 5, 6 and 10 are merged. Other chat-like types such as
                    // STUDIO_CHAT_PUSH (16) get a plain notification.
                    if (Integer.parseInt(pushType) == PUSH_TYPE.SESSION_CHAT_PUSH.getValue() ||
                            Integer.parseInt(pushType) == PUSH_TYPE.FOLLOWERS_CHAT_PUSH.getValue() ||
                            Integer.parseInt(pushType) == PUSH_TYPE.PRIVATE_CHAT_PUSH.getValue()
                    ) {
                        addMessagePushToMessageArray(context, pushData);
                    } else {
                        showNotification(context, pushData);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showNotification(Context context , String pushData) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = context.getString(R.string.app_name);
        // Channels exist only from API 26. Creating one whose id is already registered adds no
        // second channel, so repeating this for each notification keeps one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Log.i(TAG, "showNotification");

        String title = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_session_alert));
        String content = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_title));

        // A fresh id for each notification means plain pushes never replace each other. The same
        // id is also the request code of both PendingIntents.
        int notificationId = getUniqueNotificationId();
        // On Android 8 and later, priority and lights come from the channel, so setPriority and
        // setLights (2000 ms on, 1000 ms off) affect only older versions.
        Notification notification = new NotificationCompat.Builder(context.getApplicationContext() , CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setContentInfo(context.getString(R.string.app_name))
                .setSubText(context.getString(R.string.push_notification))
                .setLights(ContextCompat.getColor(context  , R.color.main_green_lt), 2000, 1000)
                .setColor(ContextCompat.getColor(context  , R.color.main_green_lt))
                .setCategory(Notification.CATEGORY_SOCIAL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.one_mind_icon_empty)
                .setDeleteIntent(createNotificationDeleteAction(context , pushData , notificationId))
                .setContentIntent(createNotificationAction(context , pushData , notificationId))
                .setAutoCancel(true)
                .build();
        notificationManager.notify(notificationId, notification);
    }

     /**
      * Returns true only for a SESSION_CHAT_PUSH whose object id equals Constants.currentChatId
      * while SessionActivity is running by either IntentHelper.isRunning or its activityRunning
      * flag. For example, type 5 with a matching id and activityRunning true returns true, and no
      * notification is shown. Every other case, including a null currentChatId, returns false.
      */
     private static boolean checkIfRelevantChat(Context context , String pushData) {

         String pushObjectId = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_object_id));
         String pushType = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_type));
         String notificationId = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_notification_id));

        Log.i(TAG, "Check if chat message - " + Integer.parseInt(pushType));
        if (Integer.parseInt(pushType) ==
                PUSH_TYPE.SESSION_CHAT_PUSH.getValue() &&
                Constants.currentChatId != null) {
            try {
                Log.i(TAG, "Check if relevant parentObject - " + pushObjectId + " = " + Constants.currentChatId + "?");
            } catch (Exception e) {
            }
            Log.i(TAG , "Inside messages (method 1)? "+ IntentHelper.isRunning(context , SessionActivity.class));
            Log.i(TAG , "Inside messages (method 2)? "+ SessionActivity.activityRunning);

            // A payload with no object id makes equals throw here. The exception reaches the catch
            // in showNotificationIfNeeded, so nothing is shown.
            if (pushObjectId.equals(Constants.currentChatId) && (IntentHelper.isRunning(context , SessionActivity.class) || SessionActivity.activityRunning)) {
                Log.i(TAG, "ChatActivity is running");
                Log.i(TAG, "add message to sessionsInnerList");
                setUserNotificationAsRead(notificationId);
                return true;
            }
        }
        return false;
    }

    private static void addMessagePushToMessageArray(Context context, String pushData) {
        String content = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_title));
        String objectId = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_object_id));
        String pushType = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_type));
        String messageId = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_message_object_id));
        Log.i(TAG, "addMessagePushToMessageArray content- " + content);
        Log.i(TAG, "addMessagePushToMessageArray objectId- " + objectId);
        // Relies on pushMessages being non-null, which both pushReceived overloads ensure.
        // Example: with entries A and B for parent X and a new push C for X, both old
        // notifications are cancelled, the new one shows A, B, C, and pushMessages holds three
        // entries for X. The next push for X therefore shows four lines.
        ArrayList<String> chatMessages = new ArrayList<>(pushMessages.size());
        for (PushMessageObject pushMessageObject : pushMessages) {
            if (pushMessageObject.getParentObjectId().equals(objectId)) {                                     // already exist in session map array
                chatMessages.add(pushMessageObject.getChatPushContent());
                removeNotificationFromStatusBar(context, pushMessageObject.getNotificationId());
            }
        }
        chatMessages.trimToSize();

        // The new content follows the earlier lines of the same parent.
        chatMessages.add(content);                                                                  // add the message exactly as in push
        int notificationId = getUniqueNotificationId();
        // The new entry's id is the one posted below and given to both PendingIntents. The older
        // ids stay in the list for removeStatusBarNotifications.
        pushMessages.add(new PushMessageObject(notificationId, Integer.parseInt(pushType), messageId, objectId, content));
        showChatNotification(context, pushData, chatMessages, notificationId);
    }

    private static void showChatNotification(Context context , String pushData, ArrayList<String> chatMessages, int notificationId) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = context.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        Log.i(TAG, "showChatNotification");
        String title = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_session_alert));
        String content = JsonHelper.parsePushDataJsonByKey(pushData, context.getString(R.string.push_title));
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        // With one line, the content is added directly; it equals the only entry, because the
        // caller appends the content last. With several lines, every collected line is added in
        // order.
        if (chatMessages.size() == 1) {
            inboxStyle.addLine(content);
        } else if (!chatMessages.isEmpty()) {
            for (int i = 0; i < chatMessages.size(); i++) {
                Log.i(TAG, "showChatNotification addLine - " + chatMessages.get(i));
                inboxStyle.addLine(chatMessages.get(i));
            }
        }
        // An empty list posts nothing; coming from addMessagePushToMessageArray, the list holds at
        // least the new content.
        if (!chatMessages.isEmpty()) {
            try {
                // InboxStyle lists the collected lines in the expanded view. Collapsed, the
                // notification shows the title and the latest content.
                Notification notification = new NotificationCompat.Builder(context.getApplicationContext() , CHANNEL_ID)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setContentInfo(context.getString(R.string.app_name))
                        .setSubText(context.getString(R.string.push_notification_chat))
                        .setStyle(inboxStyle)
                        .setLights(ContextCompat.getColor(context, R.color.main_green_lt), 2000, 1000)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSmallIcon(R.drawable.one_mind_icon_empty)
                        .setDeleteIntent(createNotificationDeleteAction(context, pushData, notificationId))
                        .setContentIntent(createNotificationAction(context, pushData, notificationId))
                        .setAutoCancel(true)
                        .build();
                notificationManager.notify(notificationId, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "chatMessages is empty");
        }
    }

    /**
     * Milliseconds since the epoch, fitted into an int by the modulo Integer.MAX_VALUE
     * (2,147,483,647). Two calls within the same second still get different ids, so a later
     * notify doesn't replace an earlier notification.
     */
    private static int getUniqueNotificationId() {
        final Date date = new Date();
        // getTime is positive here, so the remainder lies between 0 and Integer.MAX_VALUE − 1 and
        // the cast cannot go negative.
        return (int) (date.getTime() % Integer.MAX_VALUE);
    }

    /**
     * Reads back the json_from_push extra written by createNotificationAction and passes the
     * parsed JSON, object id and numeric type to IntentHelper.goRelevantActivityByPushType. optInt
     * yields 0 when push_type is missing, the same value as SESSION_CHANGED. Invalid JSON or a
     * cleared weak reference throws, the catch swallows it, and no navigation happens.
     */
    public static void checkForPushDataFromMain(WeakReference<MainActivity> mainActivityWeakReference, Intent intent) {
        try {
            if (null != intent && null != intent.getStringExtra("json_from_push") &&
                    intent.getStringExtra("json_from_push").length() > 0) {
                String pushData = intent.getStringExtra("json_from_push");
                JSONObject parsedData = new JSONObject(pushData);
                int pushType = parsedData.optInt(mainActivityWeakReference.get().getString(R.string.push_type));
                String objectId = parsedData.optString(mainActivityWeakReference.get().getString(R.string.push_object_id));
                IntentHelper.goRelevantActivityByPushType(mainActivityWeakReference.get(), parsedData, objectId, pushType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // #Endregion

}
