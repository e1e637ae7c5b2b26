/*
 * Exercises the session screen against the backend: opening it from the main list, its countdown
 * text, joining and unjoining, and which action a guest, an admin or another user gets on an
 * unapproved session. Users and sessions are created through TestSupport, the current user is
 * switched with ParseUser.become, and results are checked both in the views and by REST reads. The
 * open helper starts the screen the way IntentHelper does, and it holds start until
 * Constants.userAdminLevel is known, because the action offered depends on it. attenders and
 * approved read the backend's state to compare against.
 */
package com.pelvinix.onemind.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.adapters.BaseSessionsAdapter;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.views.ActionButton;
import com.pelvinix.onemind.views.RecyclerContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

    /** The attenders of a session, as the backend holds them. */
    private static int attenders(String sessionId) throws Exception {
        // A $relatedTo query returns the users in the given OMSession's attenders relation, so the
        // length of its results is the attender count.
        String where = new JSONObject().put("$relatedTo", new JSONObject().put("object", TestSupport.pointer("OMSession", sessionId))
                .put("key", "attenders")).toString();
        // The where clause is JSON sent in the query string, so it is URL-encoded first.
        return TestSupport.rest("GET", "users?where=" + URLEncoder.encode(where, "UTF-8"), null, null).getJSONArray("results").length();
    }

    /** Opens the session as IntentHelper does, once the admin level of the current user is known, and waits for its attenders count (set after its label). */
    private static SessionActivity open(String sessionId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // IntentHelper starts the screen from the application context, so the intent is taken from
        // the application's shadow and handed to buildActivity.
        IntentHelper.goSpecificSessionActivity(app, sessionId);
        // Only create runs here; start and resume wait for the admin level below.
        ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // A guest has no admin level to wait for, so the wait ends as soon as the user is
        // anonymous; otherwise it ends once the level is zero or more.
        TestSupport.waitFor("the admin level", () -> ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()) || Constants.userAdminLevel >= 0);
        SessionActivity activity = controller.start().postCreate(null).resume().visible().get();
        // The attenders count is set after the label, so non-empty text means the session has been
        // shown.
        TestSupport.waitFor("the session", () -> !text(activity, R.id.attenders).isEmpty());
        return activity;
    }

    private static boolean approved(String thoughtId) throws Exception {
        return TestSupport.rest("GET", "classes/Thought/" + thoughtId, null, null).optBoolean("approved");
    }

    private static String text(SessionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedRowOpensSessionWhereUserJoinsAndUnjoins() throws Exception {
        // Another user suggests both sessions, so the joiner starts out as no attender.
        String suggestor = TestSupport.signUp("Suggestor", 0).getString("objectId");
        // A second session a minute ahead keeps the list from having a single row, so the right
        // row must be found by its id.
        TestSupport.createSession("Decoy " + System.nanoTime(), true, 1, suggestor);
        String title = "Join me " + System.nanoTime();
        // 600 minutes ahead, which the countdown below shows as 10:00:00 or just under.
        String sessionId = TestSupport.createSession(title, true, 600, suggestor).getString("objectId");
        ParseUser.become(TestSupport.signUp("Joiner", 0).getString("sessionToken"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerContainer list = main.findViewById(R.id.recycler_container);
        // A one-element array, so the lambda below can record the row it finds.
        int[] row = {-1};
        TestSupport.waitFor("the session in the list", () -> {
            if (list.recycler.getAdapter() == null) return false;
            List<com.parse.ParseObject> items = ((BaseSessionsAdapter) list.recycler.getAdapter()).getItems();
            // The loop has no break, so if an id repeated, the last match would win.
            for (int i = 0; i < items.size(); i++) if (items.get(i).getObjectId().equals(sessionId)) row[0] = i;
            return row[0] >= 0;
        });
        // The row may be off screen: scrolling and then idling the main looper lays it out, so
        // findViewHolderForAdapterPosition returns a holder for it.
        list.recycler.scrollToPosition(row[0]);
        shadowOf(Looper.getMainLooper()).idle();
        list.recycler.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), intent.getComponent().getClassName());

        SessionActivity activity = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
        ActionButton action = activity.findViewById(R.id.action_button);
        // Waits for both the title and an attender count of 0, so the join below starts from a
        // loaded, empty session.
        TestSupport.waitFor("the session", () -> title.equals(text(activity, R.id.title)) && "0".equals(text(activity, R.id.attenders)));
        assertEquals(title + " description", text(activity, R.id.description));
        assertEquals("Suggestor", text(activity, R.id.suggestor_title));
        String countdown = ((TextView) ((ViewGroup) activity.findViewById(R.id.session_timer)).getChildAt(0)).getText().toString();
        // A few seconds pass before this read, so the hours:minutes:seconds text is 10:00:00 or
        // 09:5x:xx.
        assertTrue(countdown, countdown.matches("(09:5\\d|10:00):\\d\\d"));
        assertEquals("Join", action.getText());

        action.performClick();
        // The label changes at once, before the backend is updated; the backend is polled next.
        assertEquals("Unjoin", action.getText());
        TestSupport.waitFor("the join on the backend", () -> attenders(sessionId) == 1);
        // After the join the screen reloads; the button shown with a count of 1 confirms the
        // reload kept the joined state.
        TestSupport.waitFor("the reload", () -> action.isShown() && "1".equals(text(activity, R.id.attenders)));
        assertEquals("Unjoin", action.getText());

        // Tapping Unjoin finishes the screen, and the backend is then polled until the attender is
        // gone.
        action.performClick();
        assertTrue(activity.isFinishing());
        TestSupport.waitFor("the unjoin on the backend", () -> attenders(sessionId) == 0);
    }

    @Test
    public void sessionThirtyDaysAheadShowsItsWholeCountdown() throws Exception {
        // 30 * 24 * 60 minutes is 30 days ahead.
        String sessionId = TestSupport.createSession("Far " + System.nanoTime(), true, 30 * 24 * 60, TestSupport.signUp("Suggestor", 0).getString("objectId")).getString("objectId");
        SessionActivity activity = open(sessionId);
        String countdown = ((TextView) ((ViewGroup) activity.findViewById(R.id.session_timer)).getChildAt(0)).getText().toString();
        // The countdown includes days: 30:00:00:00 if no whole second has passed, otherwise
        // 29:23:5x:xx.
        assertTrue(countdown, countdown.matches("29:23:5\\d:\\d\\d|30:00:00:00"));
    }

    @Test
    public void guestIsSentToSignUpAndAdminApprovesUnapprovedSession() throws Exception {
        // false creates the session unapproved; the returned object also carries its thoughtId.
        JSONObject session = TestSupport.createSession("Unapproved " + System.nanoTime(), false, 600, TestSupport.signUp("Suggestor", 0).getString("objectId"));
        String sessionId = session.getString("objectId");

        // No become has run yet, so the guest opens the screen and is offered Join, which leads to
        // the required sign-up choice.
        SessionActivity guestView = open(sessionId);
        ActionButton guestAction = guestView.findViewById(R.id.action_button);
        assertEquals("Join", guestAction.getText());
        guestAction.performClick();
        assertEquals(RequiredActivity.class.getName(), shadowOf(guestView).getNextStartedActivity().getComponent().getClassName());

        // With an admin level of 1, the unapproved session offers Approve instead of Join.
        ParseUser.become(TestSupport.signUp("Admin", 1).getString("sessionToken"));
        SessionActivity activity = open(sessionId);
        ActionButton action = activity.findViewById(R.id.action_button);
        assertEquals("Approve", action.getText());
        action.performClick();
        // Approval finishes the screen and marks the thought approved; both are polled because the
        // save runs in the background.
        TestSupport.waitFor("the approval", () -> activity.isFinishing() && approved(session.getString("thoughtId")));
    }

    @Test
    public void nonAdminJoinsUnapprovedSessionInsteadOfApproving() throws Exception {
        JSONObject session = TestSupport.createSession("Unapproved " + System.nanoTime(), false, 600, TestSupport.signUp("Suggestor", 0).getString("objectId"));
        ParseUser.become(TestSupport.signUp("User", 0).getString("sessionToken"));
        // A user with level 0 gets Join even though the session is unapproved.
        SessionActivity activity = open(session.getString("objectId"));
        ActionButton action = activity.findViewById(R.id.action_button);
        assertEquals("Join", action.getText());
        action.performClick();
        TestSupport.waitFor("the join on the backend", () -> attenders(session.getString("objectId")) == 1);
        // The join neither closes the screen nor approves the thought.
        assertFalse(activity.isFinishing());
        assertFalse(approved(session.getString("thoughtId")));
    }
}
