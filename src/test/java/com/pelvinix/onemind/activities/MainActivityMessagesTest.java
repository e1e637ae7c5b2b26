/*
 * Tests the main screen's dialogs. On back, cancel keeps the activity and ok finishes it. A stored
 * need_latest_version flag shows only the update message, hides the next-session card, and sends
 * ok to the store link held in the title_share_link string.
 */
package com.pelvinix.onemind.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.helpers.data.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMessagesTest {

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each back press opens a new dialog, so the second one is fetched again with
        // getLatestDialog.
        activity.onBackPressed();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(question).contains(activity.getString(R.string.close_onemind)));
        TestSupport.clickButton(question, activity.getString(R.string.cancel));
        assertFalse(question.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        TestSupport.clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.ok));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void latestVersionRequiredShowsOnlyTheMessageWhichOpensTheStore() {
        // Set before building the activity, so the flag is read during setup.
        Constants.localDatabase.putBoolean("need_latest_version", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertTrue(TestSupport.texts(message).contains(activity.getString(R.string.not_latest_version_message)));
        assertEquals(View.GONE, activity.findViewById(R.id.next_session).getVisibility());

        TestSupport.clickButton(message, activity.getString(R.string.ok));
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent's data must be exactly the share-link string resource.
        assertEquals(activity.getString(R.string.title_share_link), store.getDataString());
    }
}
