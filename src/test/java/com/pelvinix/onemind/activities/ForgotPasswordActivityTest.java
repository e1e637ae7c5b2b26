/*
 * Tests the password-reset screen against the backend. Opened from the login screen, it takes over
 * the typed email. A successful reset shows a confirmation dialog, clears the stored session
 * token, and makes the backend append a reset mail to the file read here. A failing reset shows
 * its error on the email field and keeps the token.
 */
package com.pelvinix.onemind.activities;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.helpers.data.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /** Where the backend appends its mails (as stubs/server/index.js decides). */
    private static final Path MAILS = Paths.get(System.getenv().getOrDefault("MAIL_FILE", "stubs/server/mails.jsonl"));

    @Test
    public void resetFromLoginMailsTheLinkClearsStoredSessionAndConfirms() throws Exception {
        String email = TestSupport.signUp("forgot", 0).getString("username");
        // A stored token is planted so the test can see a successful reset empty it.
        Constants.localDatabase.putString("session_token", "r:stored");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_login)).setText(email);
        login.findViewById(R.id.forgot_password).performClick();
        // The forgot-password link must start an intent carrying the email, and that intent then
        // builds the reset screen.
        Intent forgot = shadowOf(login).getNextStartedActivity();

        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();
        assertEquals(email, ((EditText) activity.findViewById(R.id.email_password)).getText().toString());
        activity.findViewById(R.id.password_button).performClick();
        // The dialog appears only after the backend answers, so the looper is idled until one
        // exists.
        TestSupport.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestSupport.texts(dialog).contains(activity.getString(R.string.password_reset)));
        // Emptied to "", while the failing case below leaves the token as it was.
        assertEquals("", Constants.localDatabase.getString("session_token"));
        List<String> mails = Files.readAllLines(MAILS);
        // The last line is taken, since the file gathers every mail the backend has sent.
        String mail = mails.get(mails.size() - 1);
        assertTrue(mail.contains("\"to\":\"" + email + "\"") && mail.contains("request_password_reset?token="));
    }

    @Test
    public void resetErrorShownOnTheField() throws Exception {
        Constants.localDatabase.putString("session_token", "r:stored");
        // Built with no intent, so the email field is empty and the reset request fails.
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        activity.findViewById(R.id.password_button).performClick();
        TextInputLayout container = activity.findViewById(R.id.email_password_container);
        TestSupport.waitFor("the field error", container::isErrorEnabled);
        assertTrue(container.getError().length() > 0);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("r:stored", Constants.localDatabase.getString("session_token"));
    }
}
