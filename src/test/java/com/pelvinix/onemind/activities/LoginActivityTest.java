/*
 * Tests the login screen against the backend. The first test logs in and checks that MainActivity
 * starts with task-clearing flags and that the email and session token, but not the password, are
 * stored. It then returns to a guest and expects a new login screen to log in again by itself. The
 * second test checks the terms checkbox and that a wrong password, an unknown email and an empty
 * email each end as field errors, with nothing started and no token stored.
 */
package com.pelvinix.onemind.activities;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.helpers.data.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Set by each test before logIn and waitForError read it.
     */
    private LoginActivity activity;

    @Test
    public void loginStoresCredentialsWhichLogInAgainOnNextStart() throws Exception {
        String email = TestSupport.signUp("login", 0).getString("username");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The account's password is "secret", so the screen must strip the leading space of the
        // email and the space inside the password for this login to succeed.
        logIn(" " + email, "sec ret", true);
        TestSupport.waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // All three flags must be set: the masked value must equal the whole mask, not merely be
        // non-zero.
        int clearing = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals("the guest's screens are closed", clearing, main.getFlags() & clearing);
        assertEquals(email, Constants.localDatabase.getString("email"));
        assertNull("the password is not kept", Constants.localDatabase.getString("password"));
        // The stored token is the current user's, and the next login screen uses it to log in
        // again.
        assertEquals(ParseUser.getCurrentUser().getSessionToken(), Constants.localDatabase.getString("session_token"));

        // the app is back to a guest, as when its user is lost: the next login screen logs in again
        ParseAnonymousUtils.logIn(null);
        TestSupport.waitFor("a guest", () -> ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        // Nothing is typed here. The screen must fill in the stored email and log in with the
        // stored token on its own.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, ((EditText) next.findViewById(R.id.email_login)).getText().toString());
        TestSupport.waitFor("the main screen again", () -> shadowOf(next).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void termsRequiredAndLoginErrorsShownOnTheFields() throws Exception {
        String email = TestSupport.signUp("login", 0).getString("username");
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With terms unchecked, login is refused with a toast before any request.
        logIn(email, "secret", false);
        assertEquals(activity.getString(R.string.terms_checkbox_error), ShadowToast.getTextOfLatestToast());

        logIn(email, "wrong", true);
        waitForError(R.id.password_login_container);
        logIn("nobody" + System.nanoTime() + "@example.com", "secret", true);
        waitForError(R.id.password_login_container);
        // An empty email is flagged on the email field. The password field's error, cleared by
        // logIn, must stay off.
        logIn("", "secret", true);
        waitForError(R.id.email_login_container);
        assertFalse(((TextInputLayout) activity.findViewById(R.id.password_login_container)).isErrorEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Failed logins write no token, so the lookup gives null rather than "".
        assertNull(Constants.localDatabase.getString("session_token"));
    }

    /**
     * Clears both field errors first, so the following waitForError sees only this attempt's
     * error.
     */
    private void logIn(String email, String password, boolean terms) {
        ((TextInputLayout) activity.findViewById(R.id.email_login_container)).setErrorEnabled(false);
        ((TextInputLayout) activity.findViewById(R.id.password_login_container)).setErrorEnabled(false);
        ((EditText) activity.findViewById(R.id.email_login)).setText(email);
        ((EditText) activity.findViewById(R.id.password_login)).setText(password);
        ((CheckBox) activity.findViewById(R.id.sign_checkbox)).setChecked(terms);
        activity.findViewById(R.id.login_button).performClick();
    }

    private void waitForError(int containerId) throws Exception {
        TextInputLayout container = activity.findViewById(containerId);
        TestSupport.waitFor("an error on the field", container::isErrorEnabled);
    }
}
