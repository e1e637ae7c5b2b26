/*
 * Drives the sign-up screens under Robolectric against the backend reached through Parse, and
 * through TestSupport's REST calls. One test checks that each choice on the required screen starts
 * its matching activity and closes the screen. Another registers a unique email and checks the
 * current user, what is stored in Constants.localDatabase and what the backend saved with its
 * preferences. The last walks through each field check and a server refusal. The fill helper sets
 * all four inputs and taps register; assertError then checks that exactly one of the three field
 * containers shows an error.
 */
package com.pelvinix.onemind.activities;

import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.helpers.data.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Set by each test before fill or assertError runs, since both look up their views in it.
     */
    private RegisterActivity activity;

    @Test
    public void signUpChoiceLeadsToEachScreen() {
        // buttons and screens are parallel arrays: the click on buttons[i] must start screens[i].
        int[] buttons = {R.id.guest, R.id.login, R.id.register};
        Class<?>[] screens = {GuestLoginActivity.class, LoginActivity.class, RegisterActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh RequiredActivity for each button, because each click finishes the screen it
            // was made on, as the assertion below checks.
            RequiredActivity required = Robolectric.buildActivity(RequiredActivity.class).setup().get();
            required.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(required).getNextStartedActivity().getComponent().getClassName());
            assertTrue(required.isFinishing());
        }
    }

    @Test
    public void registerSignsUpWithPreferencesAndOpensMainScreen() throws Exception {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // System.nanoTime makes the address new on every run, so the backend does not refuse it as
        // already taken.
        String email = "reg" + System.nanoTime() + "@example.com";
        // The padded, upper-cased input must come back as the plain email, so the screen has to
        // trim and lower-case it before signing up.
        fill("Dana", "  " + email.toUpperCase(), "pass 12", true);
        // Sign-up runs in the background, so this waits for a started activity; peek leaves that
        // intent queued for the getNextStartedActivity below.
        TestSupport.waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        assertEquals(email, Constants.localDatabase.getString("email"));
        // The email and session token are kept locally, but the password must not be.
        assertNull(Constants.localDatabase.getString("password"));
        assertEquals(ParseUser.getCurrentUser().getSessionToken(), Constants.localDatabase.getString("session_token"));
        // include=preferences makes the backend return the linked preferences object inline, so
        // its messages_push field can be read.
        JSONObject saved = TestSupport.rest("GET", "users/" + ParseUser.getCurrentUser().getObjectId() + "?include=preferences", null, null);
        assertEquals("Dana", saved.getString("name"));
        assertTrue(saved.getBoolean("approved_terms"));
        assertTrue(saved.getJSONObject("preferences").getBoolean("messages_push"));
    }

    @Test
    public void eachFieldCheckSetsItsError() throws Exception {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With terms unchecked the refusal is a toast rather than a field error, so only the toast
        // text is checked.
        fill("Dana", "dana@example.com", "pass12", false);
        assertEquals(activity.getString(R.string.terms_checkbox_error), ShadowToast.getTextOfLatestToast());

        // Name and email are valid here, so only the password container may show an error.
        fill("Dana", "dana@example.com", "a b c", true);
        assertError(R.id.password_register_container);
        // Both an empty name and one of digits and punctuation must fail the name check.
        fill("", "dana@example.com", "pass12", true);
        assertError(R.id.name_container);
        fill("4 2!", "dana@example.com", "pass12", true);
        assertError(R.id.name_container);
        fill("Dana", "d@e", "pass12", true);
        assertError(R.id.email_register_container);

        // the server refuses an email that is taken: its message shows, and no screen opens
        fill("Dana", TestSupport.signUp("taken", 0).getString("username"), "pass12", true);
        // This error only appears once the server answers, so it is polled rather than checked at
        // once.
        TestSupport.waitFor("the server's refusal", () -> ((TextInputLayout) activity.findViewById(R.id.email_register_container)).isErrorEnabled());
        assertError(R.id.email_register_container);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused sign-up leaves the current user anonymous.
        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
    }

    /**
     * Every call overwrites all four inputs, so each case starts from exactly the values it passes
     * and not from the previous case.
     */
    private void fill(String name, String email, String password, boolean terms) {
        ((EditText) activity.findViewById(R.id.name_register)).setText(name);
        ((EditText) activity.findViewById(R.id.email_register)).setText(email);
        ((EditText) activity.findViewById(R.id.password_register)).setText(password);
        ((CheckBox) activity.findViewById(R.id.sign_checkbox)).setChecked(terms);
        // The local checks are asserted straight after this click, so they must run before it
        // returns.
        activity.findViewById(R.id.register_button).performClick();
    }

    /** Only the given field shows an error. */
    private void assertError(int containerId) {
        // For every container the error must be enabled exactly when it is the expected one, so an
        // error left over from an earlier case also fails.
        for (int id : new int[]{R.id.name_container, R.id.email_register_container, R.id.password_register_container}) {
            TextInputLayout container = activity.findViewById(id);
            assertEquals(id == containerId, container.isErrorEnabled());
        }
        // An enabled error is not enough: its message must also be non-empty.
        assertFalse(((TextInputLayout) activity.findViewById(containerId)).getError().toString().isEmpty());
    }
}
