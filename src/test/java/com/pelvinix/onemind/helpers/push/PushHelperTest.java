/*
 * Feeds data messages to the app's Firebase messaging service and checks the notifications it
 * posts. The checks cover their title and text, and a tap that reaches SessionActivity through
 * MainActivity, either directly or via PushReceiver. Chat pushes for one session are grouped into
 * the lines of one notification until that notification is deleted. The service and the shadow
 * notification manager are fields created for each test; push builds the message and returns the
 * one notification titled for its session.
 */
package com.pelvinix.onemind.helpers.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.pelvinix.onemind.activities.MainActivity;
import com.pelvinix.onemind.activities.SessionActivity;
import com.pelvinix.onemind.helpers.data.JsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own created service.
     */
    private final OneMindFirebaseMessagingService service = Robolectric.buildService(OneMindFirebaseMessagingService.class).create().get();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    /** Hands a data message to the app's messaging service, as Firebase does; returns the notification it shows. */
    private Notification push(String sessionId, int type, String line) {
        // session_alert becomes the notification title and title its text line; the message and
        // notification ids are derived from the line, so each push differs.
        service.onMessageReceived(new RemoteMessage.Builder("onemind@fcm").addData("object_id", sessionId)
                .addData("push_type", "" + type).addData("session_alert", "Session " + sessionId).addData("title", line)
                .addData("message_object_id", "m-" + line).addData("notification_id", "n-" + line).build());
        Notification shown = null;
        for (Notification notification : notifications.getAllNotifications()) {
            // String.valueOf turns a missing title into "null" instead of throwing, so such
            // notifications are just skipped.
            if (("Session " + sessionId).equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                // Fails if a second notification carries this session's title, since pushes must
                // share one notification per session.
                assertNull("one notification per session", shown);
                shown = notification;
            }
        }
        // null when no notification matches.
        return shown;
    }

    private static List<CharSequence> lines(Notification notification) {
        // The grouped chat lines are stored in EXTRA_TEXT_LINES.
        return Arrays.asList(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheSession() throws Exception {
        // A unique session id, so the title lookup finds only this test's notification.
        String session = "S" + System.nanoTime();
        Notification notification = push(session, PushHelper.PUSH_TYPE.SESSION_CHANGED.getValue(), "Starts soon");
        assertEquals("Session " + session, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts soon", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the content intent acts as the tap, and the started activity is read from the
        // application's shadow.
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(PushHelper.PUSH_PRESSED, tap.getAction());
        // The receiver, given the tap intent, must start MainActivity with the same json_from_push
        // payload.
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), tap); // the same action as a broadcast
        Intent fromReceiver = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), fromReceiver.getComponent().getClassName());
        assertEquals(tap.getStringExtra("json_from_push"), fromReceiver.getStringExtra("json_from_push"));
        // MainActivity started with the tap intent must forward to SessionActivity for the pushed
        // object_id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(session, JsonHelper.parsePushDataJsonByKey(opened.getStringExtra("json_from_push"), "object_id"));
    }

    @Test
    public void chatLinesAreGroupedPerSessionUntilTheNotificationIsDeleted() throws Exception {
        int chat = PushHelper.PUSH_TYPE.SESSION_CHAT_PUSH.getValue();
        String a = "A" + System.nanoTime();
        push(a, chat, "one");
        push(a, chat, "two");
        Notification grouped = push(a, chat, "three");
        assertEquals(Arrays.asList("one", "two", "three"), lines(grouped));
        // Three pushes for one session leave one notification holding all three lines.
        assertEquals(1, notifications.size());

        // Without the wait, the second session could get the same whole-second id and replace the
        // first, leaving a count of 1.
        Thread.sleep(1100); // notification ids are whole seconds
        Notification other = push("B" + System.nanoTime(), chat, "elsewhere");
        assertEquals(Arrays.asList("elsewhere"), lines(other));
        assertEquals(2, notifications.size());

        // the host doesn't register the manifest's receivers here: register PushReceiver as the manifest declares it
        RuntimeEnvironment.getApplication().registerReceiver(new PushReceiver(), new IntentFilter(PushHelper.DELETE));
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll(); // swiped away
        // The delete intent reaches PushReceiver with the DELETE action, which clears the
        // session's grouped lines.
        grouped.deleteIntent.send();
        // Idling the main looper delivers the broadcast before the next push.
        shadowOf(Looper.getMainLooper()).idle();
        // After the delete, a new chat push starts a fresh list holding only its own line.
        assertEquals(Arrays.asList("again"), lines(push(a, chat, "again")));
    }
}
