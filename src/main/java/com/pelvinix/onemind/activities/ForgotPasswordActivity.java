/*
 * Lets a user ask the Parse backend to send a password reset email for an address, prefilling the
 * field from an "email" intent extra when one is present. setupView finds the views, fills the
 * field, clears any error and wires the button. The button's callback either clears the stored
 * session token and hands off to MessagesHelper, or shows the server's message on the email field.
 * setError always calls setDefaults first, so any earlier error is switched off before a new one
 * is set.
 */
package com.pelvinix.onemind.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.ui.MessagesHelper;
import com.pelvinix.onemind.views.ActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

/**
 * ForgotPasswordActivity
 * Activity to reset user password view class
 *
 */
public class ForgotPasswordActivity extends AdvancedActivity {

    private static final String TAG = ForgotPasswordActivity.class.getName();

    private EditText emailPassword;

    private TextInputLayout emailPasswordContainer;

    private ActionButton passwordButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initActionBar(findViewById(android.R.id.content), getString(R.string.forget_pwd), 0);
    }

    @Override
    public void setupView() {
        // Each lookup is guarded by a null check, so calling setupView again keeps the views
        // already found.
        if (emailPasswordContainer == null) this.emailPasswordContainer = findViewById(R.id.email_password_container);
        if (emailPassword == null) this.emailPassword = findViewById(R.id.email_password);
        if (passwordButton == null) this.passwordButton = findViewById(R.id.password_button);
        if (toolBarBackButton == null) this.toolBarBackButton = findViewById(R.id.toolbar_back);

        // The extra is read three times; if it is missing, null or empty, the field is left as the
        // layout defines it.
        if (getIntent() != null && getIntent().getStringExtra("email") != null && getIntent().getStringExtra("email").length() > 0) {
            emailPassword.setText(getIntent().getStringExtra("email"));
        }
        // setDefaults must run after the container lookup above, since it dereferences
        // emailPasswordContainer.
        setDefaults();
        setOnClicks();
        super.setupView();
    }

    @Override
    public void setOnClicks() {
        super.setOnClicks();
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ParseUser.requestPasswordResetInBackground(fixEmail(emailPassword), new RequestPasswordResetCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            // Emptying the saved token means LoginActivity.loginAgain, which needs
                            // a non-empty session_token, will not restore the old session after a
                            // reset request.
                            Constants.localDatabase.putString("session_token", "");
                            MessagesHelper.passwordResetMessage(ForgotPasswordActivity.this);
                        } else {
                            // Any failure, including a network one, is shown under the email field
                            // using the exception's localized text.
                            setError(emailPasswordContainer, e.getLocalizedMessage());
                        }
                    }
                });
            }
        });
    }

    private void setDefaults() {
        this.emailPasswordContainer.setErrorEnabled(false);
    }

    private void setError(TextInputLayout layout, String errorString) {
        setDefaults();
        layout.setError(errorString);
        layout.setErrorEnabled(true);
    }
}
