/*
 * Tests the guest-name screen using the anonymous user created at app start. A one-letter name is
 * refused locally with a toast. A name a registered user already holds is refused by the server
 * and shown on the field. A fresh name is saved as the anonymous user's name, read back through
 * REST, and the screen finishes.
 */
package com.pelvinix.onemind.activities;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginActivityTest {

    @Test
    public void guestNameUnderTwoCharactersRefusedElseSavedOnTheAnonymousUser() throws Exception {
        ParseUser guest = ParseUser.getCurrentUser();
        assertTrue(ParseAnonymousUtils.isLinked(guest));

        GuestLoginActivity activity = Robolectric.buildActivity(GuestLoginActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.username);
        // One letter is below the two-character minimum, so it fails before any request.
        name.setText("G");
        activity.findViewById(R.id.guest).performClick();
        assertEquals(activity.getString(R.string.title_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // a name another user holds is refused by the server: its message shows and the screen stays
        name.setText(TestSupport.signUp("Taken", 0).getString("username"));
        activity.findViewById(R.id.guest).performClick();
        TextInputLayout container = activity.findViewById(R.id.username_container);
        TestSupport.waitFor("the refusal", container::isErrorEnabled);
        assertFalse(activity.isFinishing());

        String guestName = "Guest" + System.nanoTime();
        name.setText(guestName);
        activity.findViewById(R.id.guest).performClick();
        TestSupport.waitFor("the guest screen to close", activity::isFinishing);
        // Read with the master key, so the check proves the save reached the backend and not only
        // the local user.
        assertEquals(guestName, TestSupport.rest("GET", "users/" + guest.getObjectId(), null, null).getString("name"));
    }
}
