/*
 * Tests the live updates and start timing of the session, thought and AdvancedActivity screens.
 * Test data is changed through TestSupport.rest, and each screen's LiveQuery subscription must
 * notice those edits and reload after a bounce delay lowered for speed. Probe swaps the reload for
 * a counter to check debouncing and pausing. The last test feeds locally built sessions to
 * setAttendedUpcomingNextSession to check when the session screen opens.
 */
package com.pelvinix.onemind.activities;

import android.content.Intent;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Instant;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvancedActivityTest {

    /** Counts the debounced reloads of its live query. */
    public static class Probe extends AdvancedActivity {
        /**
         * Counts calls to notifyNewDataFromServer. The override replaces the reload, so nothing
         * else happens on an update.
         */
        int reloads;

        @Override
        public void notifyNewDataFromServer(ParseObject updated) {
            reloads++;
        }
    }

    /**
     * Edits one field with a master-key PUT, the kind of change the live query should report.
     */
    private static void touch(String className, String objectId, String key, Object value) throws Exception {
        TestSupport.rest("PUT", "classes/" + className + "/" + objectId, new JSONObject().put(key, value), null);
    }

    /**
     * A Parse REST Date this many minutes ahead. Each call gives a different value, so every PUT
     * really changes the row.
     */
    private static Object later(long minutes) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", Instant.now().plusSeconds(minutes * 60).toString());
    }

    @Test
    public void aChangedSessionOrThoughtReloadsTheOpenScreen() throws Exception {
        String suggestor = TestSupport.signUp("Suggestor", 0).getString("objectId");
        JSONObject session = TestSupport.createSession("Before " + System.nanoTime(), true, 60, suggestor);
        // The screens read the object id from a json_from_push extra, shaped as a push would carry
        // it.
        String push = new JSONObject().put("object_id", session.getString("objectId")).toString();

        ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class).putExtra("json_from_push", push)).create();
        SessionActivity sessionScreen = controller.get();
        // Set between create() and start(), so the shorter bounce is in place before the later
        // lifecycle steps run.
        sessionScreen.LIVE_BOUNCE_TIME_BEFORE_UI_UPDATE = 300; // 6 s in the app
        controller.start().resume().visible();
        TextView title = sessionScreen.findViewById(R.id.title);
        TestSupport.waitFor("the session", () -> title.getText().toString().startsWith("Before"));
        Thread.sleep(1500); // the screen's LiveQuery subscribes
        // The thought's title and the session's date both change. The reloaded screen must show
        // the new title through the session's thought.
        touch("Thought", session.getString("thoughtId"), "title", "After session change");
        touch("OMSession", session.getString("objectId"), "date", later(61));
        TestSupport.waitFor("the reloaded session", () -> title.getText().toString().equals("After session change"));

        // The thought screen is opened on the same thought, whose title the previous edit set.
        String thoughtPush = new JSONObject().put("object_id", session.getString("thoughtId")).toString();
        ThoughtActivity thoughtScreen = Robolectric.buildActivity(ThoughtActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThoughtActivity.class).putExtra("json_from_push", thoughtPush)).setup().get();
        thoughtScreen.LIVE_BOUNCE_TIME_BEFORE_UI_UPDATE = 300;
        TextView thoughtTitle = thoughtScreen.findViewById(R.id.title);
        TestSupport.waitFor("the thought", () -> thoughtTitle.getText().toString().equals("After session change"));
        Thread.sleep(1500);
        touch("Thought", session.getString("thoughtId"), "title", "After thought change");
        TestSupport.waitFor("the reloaded thought", () -> thoughtTitle.getText().toString().equals("After thought change"));
    }

    @Test
    public void liveUpdatesAreDebouncedAndDroppedWhilePaused() throws Exception {
        String suggestor = TestSupport.signUp("Suggestor", 0).getString("objectId");
        String session = TestSupport.createSession("Debounce " + System.nanoTime(), true, 60, suggestor).getString("objectId");
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        probe.LIVE_BOUNCE_TIME_BEFORE_UI_UPDATE = 500;
        probe.listenedQuery = ParseQuery.getQuery("OMSession").whereEqualTo("objectId", session);
        probe.initLiveQuery();
        Thread.sleep(1500);

        // Three quick edits within one 500 ms bounce window must merge into a single reload.
        for (int i = 1; i <= 3; i++) {
            touch("OMSession", session, "date", later(60 + i));
        }
        TestSupport.waitFor("the reload", () -> probe.reloads == 1);
        // Waiting past the bounce window and idling once more gives a late second reload the
        // chance to show before the count is checked.
        Thread.sleep(800);
        TestSupport.waitFor("no second reload", () -> true);
        assertEquals(1, probe.reloads);

        // After pauseSubscriptions, an update must not reach notifyNewDataFromServer.
        probe.pauseSubscriptions();
        touch("OMSession", session, "date", later(70));
        Thread.sleep(800);
        TestSupport.waitFor("no reload while paused", () -> true);
        assertEquals(1, probe.reloads);
    }

    /**
     * Builds an unsaved session secondsFromNow away whose thought has duration 20. The id "S" plus
     * the seconds lets the test match the opened intent.
     */
    private static ParseObject attended(long secondsFromNow) {
        ParseObject thought = ParseObject.create("Thought");
        thought.put("duration", 20);
        ParseObject session = ParseObject.createWithoutData("OMSession", "S" + secondsFromNow);
        session.put("date", new Date(System.currentTimeMillis() + secondsFromNow * 1000));
        session.put("thought", thought);
        return session;
    }

    @Test
    public void anAttendedSessionOpensFromAMinuteBeforeItsStartUntilItsEnd() throws Exception {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        // -21 minutes is past the end of a 20-minute session, and 90 s is more than a minute
        // ahead, so neither call may start an activity.
        for (long seconds : new long[]{-21 * 60, 90}) {
            probe.setAttendedUpcomingNextSession(attended(seconds));
            assertNull(seconds + " s", shadowOf(probe).getNextStartedActivity());
        }
        probe.pauseSubscriptions(); // drops the wait for the session in 90 s
        // 50 s before the start and 19 minutes into the session both fall inside the window. Each
        // call must start SessionActivity with that session's id in json_from_push.
        for (long seconds : new long[]{50, -19 * 60}) {
            probe.setAttendedUpcomingNextSession(attended(seconds));
            Intent opened = shadowOf(probe).getNextStartedActivity();
            assertEquals(SessionActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("S" + seconds, new JSONObject(opened.getStringExtra("json_from_push")).getString("object_id"));
        }
    }
}
