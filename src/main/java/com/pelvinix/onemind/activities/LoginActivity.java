/*
 * Signs a user in with email and password through Parse. On each resume it first logs out any
 * current user, then tries to restore a session from the email and session token kept in
 * Constants.localDatabase. onResume runs setupView before any of that, so the fields and
 * loadingView are set when the callbacks use them. A manual login is tried only when the terms box
 * is ticked; on success it stores the email and session token, the same two keys loginAgain reads,
 * and calls createUserPreferencesAndLogin. The forgot-password and register links pass the typed
 * email on to their screens.
 */
package com.pelvinix.onemind.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.views.ActionButton;
import com.pelvinix.onemind.views.LoadingView;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.LogInCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * LoginActivity
 * Activity to add register and login view class
 *
 */
public class LoginActivity extends AdvancedActivity {

    private static final String TAG = LoginActivity.class.getName();

    private RelativeLayout innerContainer;

    public LoadingView loadingView;

    private ActionButton loginButton;

    private TextView forgotPassword;

    private TextView registerText;

    public EditText emailLogin;

    private TextInputLayout emailLoginContainer;

    public EditText passwordLogin;

    private TextInputLayout passwordLoginContainer;

    private TextView terms;

    private CheckBox termsCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionBar(findViewById(android.R.id.content), getString(R.string.login), 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setupView();
        try {
            // Any exception in this block is printed and still ends in a call to loginAgain.
            Log.d(TAG, "Login Details: " + Constants.localDatabase.getString("email"));
            // loginAgain runs in the logout callback whatever the outcome, since the exception
            // passed to done is not examined.
            if (ParseUser.getCurrentUser() != null) {
                ParseUser.getCurrentUser().logOutInBackground(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {
                        loginAgain();
                    }
                });
            } else {
                loginAgain();
            }
        } catch (Exception em) {
            em.printStackTrace();
            loginAgain();
        }
    }

    @Override
    public void setupView() {
        // Unlike the other screens, every lookup here is unconditional, so each onResume fetches
        // the views again and rebinds all listeners.
        this.loadingView = findViewById(R.id.loading_view);
        this.toolBarBackButton = findViewById(R.id.toolbar_back);
        this.innerContainer = findViewById(R.id.inner_container);
        this.loginButton = findViewById(R.id.login_button);
        this.forgotPassword = findViewById(R.id.forgot_password);
        this.registerText = findViewById(R.id.register);
        this.emailLoginContainer = findViewById(R.id.email_login_container);
        this.emailLogin = findViewById(R.id.email_login);

        // Prefills the email saved by the last successful login.
        emailLogin.setText(Constants.localDatabase.getString("email"));

        this.passwordLoginContainer = findViewById(R.id.password_login_container);
        this.passwordLogin = findViewById(R.id.password_login);
        this.terms = findViewById(R.id.terms_text);
        this.termsCheckBox = findViewById(R.id.sign_checkbox);

        toolBarBackButton = findViewById(R.id.toolbar_back);

        setDefaults();
        setOnClicks();
        super.setupView();
    }

    private void loginAgain() {
        // Three outcomes: a current user flagged blocked fails at once; a stored email and session
        // token, both non-null and non-empty, are exchanged through becomeInBackground; anything
        // else fails.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("blocked")) {
            loginFailed();
        } else if (Constants.localDatabase.getString("email") != null && Constants.localDatabase.getString("email").length() != 0 && Constants.localDatabase.getString("session_token") != null && Constants.localDatabase.getString("session_token").length() != 0) {
            ParseUser.becomeInBackground(Constants.localDatabase.getString("session_token"), new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (user != null) {
                        // loginSuccess only hides the loading view; moving on is left to
                        // createUserPreferencesAndLogin.
                        loginSuccess();
                        createUserPreferencesAndLogin();
                    } else {
                        loginFailed();
                    }
                }
            });
        } else {
            loginFailed();
        }
    }

    @Override
    public void setOnClicks() {
        super.setOnClicks();
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The terms box gates every manual login; when it is unticked, only a toast
                // appears.
                if (termsCheckBox.isChecked()) {

                    // For a blocked current user the tap does nothing: no message, and the loading
                    // view is not shown.
                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getBoolean("blocked")) {
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        // All spaces are removed before fixPassword is applied, so "ab cd" goes to
                        // fixPassword as "abcd".
                        ParseUser.logInInBackground(fixEmail(emailLogin), fixPassword(passwordLogin.getText().toString().replaceAll(" ", "")), new LogInCallback() {
                            @Override
                            public void done(ParseUser user, ParseException e) {
                                // Hidden first, so it clears on both success and failure.
                                loadingView.setVisibility(View.GONE);
                                try {
                                    if (user != null) {
                                        Constants.localDatabase.putString("email", fixEmail(emailLogin));
                                        // The session token is kept, not the password, to log in again later.
                                        Constants.localDatabase.putString("session_token", user.getSessionToken());
                                        createUserPreferencesAndLogin();

                                    } else if (e != null) {

                                        Log.d(TAG, e.toString());

                                        // The target is chosen by searching the lowercased
                                        // message: text containing "password" marks the password
                                        // field, otherwise "email" marks the email field,
                                        // otherwise a toast is shown. A message naming both goes
                                        // to the password field.
                                        if (e.getLocalizedMessage().toLowerCase().contains("password"))
                                            setError(passwordLoginContainer, e.getLocalizedMessage());
                                        else if (e.getLocalizedMessage().toLowerCase().contains("email"))
                                            setError(emailLoginContainer, e.getLocalizedMessage());
                                        else
                                            Toast.makeText(LoginActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception em) {
                                    // An exception while handling the result is printed and
                                    // swallowed, so the screen stays as it is.
                                    em.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.terms_checkbox_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        this.forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                // Forwards the typed email as the extra that ForgotPasswordActivity reads to
                // prefill its field.
                intent.putExtra("email", fixEmail(emailLogin));
                startActivity(intent);
            }
        });
        this.registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.goRegisterActivity(LoginActivity.this, fixEmail(emailLogin));
            }
        });
        this.terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Only hides the loading view; an exception is printed rather than thrown.
     */
    private void loginSuccess() {
        try {
            loadingView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as loginSuccess; each failure path in loginAgain ends here.
     */
    private void loginFailed() {
        try {
            loadingView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from setupView and before each new error, so at most one field shows an error at a
     * time.
     */
    private void setDefaults() {
        this.emailLoginContainer.setErrorEnabled(false);
        this.passwordLoginContainer.setErrorEnabled(false);
    }

    private void setError(TextInputLayout layout, String errorString) {
        setDefaults();
        layout.setError(errorString);
        layout.setErrorEnabled(true);
    }
}
