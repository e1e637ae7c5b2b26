/*
 * Robolectric tests for the circular session timer: opening a live session from the main screen,
 * the countdown and its finish, the music switch, a session that is already over, and leaving a
 * session. liveSession creates a session on the server, backdates its start so the countdown
 * begins part-way through, and adds the attenders. shownText reads CircularView's private text
 * field by reflection to get the label the timer draws. The @Before hook gives ShadowMediaPlayer
 * media info for every source so the session sound can be prepared and played.
 */
package com.pelvinix.onemind.views;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.activities.MainActivity;
import com.pelvinix.onemind.activities.SessionActivity;
import com.pelvinix.onemind.helpers.data.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;

import ticker.views.com.ticker.widgets.circular.timer.view.CircularView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleTimerViewTest {

    @Before
    public void soundPlays() {
        // Any data source gets a 60000 ms duration and a 0 ms preparation delay, so the shadow
        // player prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** A session of a 20 minute thought that started secondsAgo, attended by the given users. */
    static String liveSession(long secondsAgo, String... attenderIds) throws Exception {
        // The first attender is passed to createSession, so attenderIds needs at least one entry.
        String session = TestSupport.createSession("Live " + System.nanoTime(), true, 60, attenderIds[0]).getString("objectId");
        // The start is moved secondsAgo into the past as a Parse Date. With 60 the 20 minute
        // countdown reads 19:00 or a little less; with 30 * 60 the session is already over.
        TestSupport.rest("PUT", "classes/OMSession/" + session, new JSONObject().put("date", new JSONObject().put("__type", "Date")
                .put("iso", Instant.now().minusSeconds(secondsAgo).toString())), null);
        for (String id : attenderIds) {
            ChatViewTest.attend(session, id);
        }
        return session;
    }

    /**
     * The field name "text" must match CircularView's private field, or getDeclaredField throws
     * NoSuchFieldException.
     */
    static String shownText(CircularView timer) throws Exception {
        Field text = CircularView.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(timer);
    }

    @Test
    public void anAttendedSessionOpensFromTheMainScreenAndCountsDownToTheFinish() throws Exception {
        JSONObject me = TestSupport.signUp("Me", 0);
        String other = TestSupport.signUp("Other", 0).getString("objectId");
        String session = liveSession(60, me.getString("objectId"), other);
        ParseUser.become(me.getString("sessionToken"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the location permission request may come first
        Intent[] opened = {null};
        // Each poll drains every started intent and keeps the one for SessionActivity; other
        // intents, such as a permission request, are passed over. A one-element array lets the
        // lambda store the result.
        TestSupport.waitFor("the session screen", () -> {
            for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && SessionActivity.class.getName().equals(next.getComponent().getClassName())) opened[0] = next;
            }
            return opened[0] != null;
        });
        // Robolectric does not launch started activities by itself, so the captured intent is used
        // to build the session screen here.
        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, opened[0]).setup().get();
        CircleTimerView circle = activity.findViewById(R.id.circle_timer);
        TestSupport.waitFor("the running timer", () -> circle.getVisibility() == View.VISIBLE && circle.isRunning());
        // One minute into 20 leaves 19:00 minus the time the test has taken, hence 18 or 19
        // minutes; the failure message shows the actual text.
        assertTrue(shownText(circle.timer), shownText(circle.timer).matches("1[89]:[0-5][0-9]"));
        TextView description = circle.findViewById(R.id.attended_session_description);
        // Two users attend, so the description counts the one other attender.
        TestSupport.waitFor("the attenders count", () -> description.getText().toString().contains("with 1 others"));

        SwitchCompat music = circle.findViewById(R.id.music);
        assertTrue(music.isChecked());
        // The music switch starts on with the player playing. Turning it off sets the left volume
        // to 0 and turning it on restores 1, so the switch changes volume rather than stopping
        // playback.
        assertTrue(Constants.mediaPlayer.isPlaying());
        music.setChecked(false);
        assertEquals(0f, shadowOf(Constants.mediaPlayer).getLeftVolume(), 0f);
        music.setChecked(true);
        assertEquals(1f, shadowOf(Constants.mediaPlayer).getLeftVolume(), 0f);

        // Advancing the main looper's clock by 20 minutes runs the countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertEquals(activity.getString(R.string.finish), shownText(circle.timer));
        assertEquals(activity.getString(R.string.finish), ((ActionButton) circle.findViewById(R.id.action_button)).getText());
        TestSupport.waitFor("the end text", () -> description.getText().toString().equals("You meditated together with 1 others"));
    }

    @Test
    public void aSessionAlreadyOverIsNeitherCountedNorPlayed() throws Exception {
        JSONObject me = TestSupport.signUp("Me", 0);
        // Started 30 minutes ago, past the 20 minute length.
        String session = liveSession(30 * 60, me.getString("objectId"));
        ParseUser.become(me.getString("sessionToken"));

        SessionActivity activity = ChatViewTest.openSession(session);
        CircleTimerView circle = activity.findViewById(R.id.circle_timer);
        // startTimer is called directly with the session fetched with its thought included. The
        // view then hides, the activity finishes and no media player is created.
        circle.startTimer(ParseQuery.getQuery("OMSession").include("thought").get(session));
        assertEquals(View.GONE, circle.getVisibility());
        assertTrue(activity.isFinishing());
        assertNull(Constants.mediaPlayer);
    }

    @Test
    public void leavingTheLiveSessionLeavesItOnTheServer() throws Exception {
        JSONObject me = TestSupport.signUp("Me", 0);
        String session = liveSession(60, me.getString("objectId"));
        ParseUser.become(me.getString("sessionToken"));

        SessionActivity activity = ChatViewTest.openSession(session);
        CircleTimerView circle = activity.findViewById(R.id.circle_timer);
        TestSupport.waitFor("the running timer", () -> circle.getVisibility() == View.VISIBLE && circle.isRunning());
        // The action button of a running session leaves it.
        circle.findViewById(R.id.action_button).performClick();

        assertEquals(View.GONE, circle.getVisibility());
        assertFalse(circle.isRunning());
        assertTrue(activity.isFinishing());
        // $relatedTo lists the users in the session's attenders relation; polling until it is
        // empty shows the server removed the current user.
        String where = java.net.URLEncoder.encode(new JSONObject().put("$relatedTo", new JSONObject()
                .put("object", TestSupport.pointer("OMSession", session)).put("key", "attenders")).toString(), "UTF-8");
        TestSupport.waitFor("the server to drop the attender", () ->
                TestSupport.rest("GET", "users?where=" + where, null, null).getJSONArray("results").length() == 0);
    }
}
