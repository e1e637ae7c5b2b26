/*
 * Checks the thought screen. A guest sees the description but no action, and an admin sees
 * Approve. A refusal while the admin's level is lowered on the server keeps the screen open and
 * ready, and once the level is restored, approval saves and closes the screen. open starts the
 * screen through IntentHelper and holds start until the admin level is known, as the session tests
 * do.
 */
package com.pelvinix.onemind.activities;

import android.app.Application;
import android.widget.TextView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.views.ActionButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThoughtActivityTest {

    /** Opens the thought as IntentHelper does, once the admin level is known, and waits until it is shown. */
    private static ThoughtActivity open(String thoughtId, String title) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IntentHelper.goSpecificThoughtActivity(app, thoughtId);
        ActivityController<ThoughtActivity> controller = Robolectric.buildActivity(ThoughtActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // A guest has no level to wait for; any other user waits until the level is zero or more.
        TestSupport.waitFor("the admin level", () -> ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()) || Constants.userAdminLevel >= 0);
        ThoughtActivity activity = controller.start().postCreate(null).resume().visible().get();
        // The title equal to the expected text shows that the thought has loaded.
        TestSupport.waitFor("the thought", () -> title.equals(((TextView) activity.findViewById(R.id.title)).getText().toString()));
        return activity;
    }

    @Test
    public void adminApprovesThoughtOthersSeeNoApprove() throws Exception {
        String title = "Thought " + System.nanoTime();
        // An unapproved session is created and only its thoughtId is used, since that is the
        // thought this screen opens.
        String thoughtId = TestSupport.createSession(title, false, 600, TestSupport.signUp("Suggestor", 0).getString("objectId")).getString("thoughtId");

        ThoughtActivity guestView = open(thoughtId, title);
        assertEquals(title + " description", ((TextView) guestView.findViewById(R.id.description)).getText().toString());
        // A guest gets no action button at all.
        assertFalse(guestView.findViewById(R.id.action_button).isShown());

        JSONObject admin = TestSupport.signUp("Admin", 1);
        ParseUser.become(admin.getString("sessionToken"));
        ThoughtActivity activity = open(thoughtId, title);
        ActionButton approve = activity.findViewById(R.id.action_button);
        assertEquals("Approve", approve.getText());

        // the server refuses while the admin has lost the level: the screen stays, ready to try again
        JSONObject level = new JSONObject().put("admin_level", 0);
        // Only the backend changes; the open screen keeps its Approve button, and the refusal has
        // to come from the server.
        TestSupport.rest("PUT", "users/" + admin.getString("objectId"), level, null);
        // Counting toasts first shows the refusal without depending on its wording.
        int toasts = ShadowToast.shownToastCount();
        approve.performClick();
        TestSupport.waitFor("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertFalse(activity.isFinishing());
        // After a refusal the button is enabled again, so the approval can be retried.
        assertTrue(approve.isEnabled());
        assertFalse(TestSupport.rest("GET", "classes/Thought/" + thoughtId, null, null).optBoolean("approved"));

        // put changes the same JSONObject to level 1 and returns it, restoring the admin before
        // the second tap.
        TestSupport.rest("PUT", "users/" + admin.getString("objectId"), level.put("admin_level", 1), null);
        approve.performClick();
        TestSupport.waitFor("the approval", () -> activity.isFinishing()
                && TestSupport.rest("GET", "classes/Thought/" + thoughtId, null, null).optBoolean("approved"));
    }
}
