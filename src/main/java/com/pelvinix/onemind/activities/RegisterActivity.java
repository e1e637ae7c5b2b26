/*
 * Runs the sign-up screen: it finds the form views, prefills the email from the launching intent,
 * and checks the terms box, password, name and email when the register button is tapped. A form
 * that passes creates a ParseUser and signs it up in the background. On success the same
 * credentials are used to log in, the session token is written to Constants.localDatabase, and
 * createUserPreferencesAndLogin takes over. The three TextInputLayout containers share one error
 * display through setDefaults and setError, so at most one of them shows an error at a time.
 */
package com.pelvinix.onemind.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.views.ActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class RegisterActivity extends AdvancedActivity {

    private static final String TAG = RegisterActivity.class.getName();

    private EditText nameRegister;
    private EditText emailRegister;
    private EditText passwordRegister;
    private TextView terms;
    private ActionButton registerButton;
    private TextInputLayout nameContainer;
    private TextInputLayout emailRegisterContainer;
    private TextInputLayout passwordRegisterContainer;
    private CheckBox termsCheckBox;
    private CheckBox mailCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initActionBar(findViewById(android.R.id.content), getString(R.string.sign_up), 0);
    }

    @Override
    public void setupView(){
        // Each view is looked up only while its field is still null, so a repeated setupView call
        // reuses the references already found.
        if(nameContainer==null){
            nameContainer = findViewById(R.id.name_container);
        }
        if(nameRegister==null){
            nameRegister = findViewById(R.id.name_register);
        }
        if(emailRegisterContainer==null){
            emailRegisterContainer = findViewById(R.id.email_register_container);
        }
        if(emailRegister==null){
            emailRegister = findViewById(R.id.email_register);
        }
        if(passwordRegisterContainer==null){
            passwordRegisterContainer = findViewById(R.id.password_register_container);
        }
        if(passwordRegister==null){
            passwordRegister = findViewById(R.id.password_register);
        }
        if(registerButton==null){
            registerButton = findViewById(R.id.register_button);
        }
        if(terms==null){
            terms = findViewById(R.id.terms_text);
        }
        if(termsCheckBox==null){
            termsCheckBox = findViewById(R.id.sign_checkbox);
        }
        if(mailCheckBox==null){
            mailCheckBox = findViewById(R.id.mail_checkbox);
        }
        if(toolBarBackButton==null){
            toolBarBackButton = findViewById(R.id.toolbar_back);
        }
        // Prefills the email only when the launching intent carries a non-empty "email" extra; a
        // missing or empty extra leaves the field as the layout defines it.
        if(getIntent()!=null && getIntent().getStringExtra("email")!=null && getIntent().getStringExtra("email").length()>0){
            emailRegister.setText(getIntent().getStringExtra("email"));
        }

        // Errors are cleared before the listeners are attached and before the superclass setup
        // runs.
        setDefaults();
        setOnClicks();
        super.setupView();
    }

    @Override
    public void setOnClicks() {
        super.setOnClicks();
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is checked or sent until the terms box is ticked; an unticked box only
                // shows the toast from the else branch.
                if(termsCheckBox.isChecked()){
                    setDefaults();
                    // Proceeds when no user is cached or the cached user's "blocked" flag is
                    // false; for a blocked cached user the tap only clears the errors.
                    if(ParseUser.getCurrentUser()==null || !ParseUser.getCurrentUser().getBoolean("blocked")){
                        // The button stays disabled while a request is in flight; each failed
                        // check below and a failed sign-up enable it again.
                        registerButton.setEnabled(false);
                        String password = passwordRegister.getText().toString();
                        if(password!=null){
                            // Spaces are removed before the length check, e.g. "ab c" becomes
                            // "abc" (3, rejected) while "ab cd" becomes "abcd" (4, accepted).
                            password = password.replaceAll(" ","");
                        }
                        if(password==null || password.length()<4){
                            registerButton.setEnabled(true);
                            registerButton.setText(getString(R.string.sign_up));
                            setError(passwordRegisterContainer, "Please make sure your password contains more than 4 characters...");
                        }else if(nameRegister.getText().toString()==null || nameRegister.getText().toString().length()<1){
                            registerButton.setEnabled(true);
                            registerButton.setText(getString(R.string.sign_up));
                            setError(nameContainer, "Please make sure your first name contains more than 1 characters...");
                        }else if(nameRegister.getText().toString()==null || nameRegister.getText().toString().replaceAll("[^A-Za-z]+","").length()<1){
                            registerButton.setEnabled(true);
                            registerButton.setText(getString(R.string.sign_up));
                            setError(nameContainer, "Please make sure your first name contains no special characters or numbers...");
                        }else if(emailRegister.getText().toString()==null || emailRegister.getText().toString().length()<4){
                            registerButton.setEnabled(true);
                            registerButton.setText(getString(R.string.sign_up));
                            setError(emailRegisterContainer, "Please make sure your email is correct...");
                        }else{
                            registerButton.setText(getString(R.string.connecting));
                            ParseUser user = new ParseUser();
                            // The result of fixEmail is used as both username and email, and the
                            // same call supplies the value for the login and the local copy.
                            user.setUsername(fixEmail(emailRegister));
                            user.setPassword(fixPassword(passwordRegister.getText().toString()));
                            user.setEmail(fixEmail(emailRegister));
                            // The stored name keeps only letters, e.g. "Anne-Marie 2" is saved as
                            // "AnneMarie".
                            user.put("name", nameRegister.getText().toString().replaceAll("[^A-Za-z]+",""));
                            user.put("approved_terms", true);
                            // The email is written locally before the sign-up result arrives, so
                            // it stays stored even if sign-up fails.
                            Constants.localDatabase.putString("email", fixEmail(emailRegister));
                            user.signUpInBackground(new SignUpCallback() {
                                public void done(ParseException e) {
                                    registerButton.setText(getString(R.string.sign_up));
                                    // Any sign-up error is shown under the email field, whatever
                                    // its cause, and the button becomes usable again.
                                    if (e != null) {
                                        registerButton.setEnabled(true);
                                        setError(emailRegisterContainer, e.getLocalizedMessage());
                                        return;
                                    }
                                // Logs in right away with the new credentials; the login password
                                // is the field text with spaces removed, passed through
                                // fixPassword.
                                ParseUser.logInInBackground(fixEmail(emailRegister), fixPassword(passwordRegister.getText().toString().replaceAll(" ", "")), new LogInCallback() {
                                        public void done(ParseUser currentUser, ParseException e) {
                                            if (e == null) {
                                                // The session token from this login is written to
                                                // local storage.
                                                Constants.localDatabase.putString("session_token", currentUser.getSessionToken());
                                                // An absent image URL becomes an empty string and
                                                // the mail checkbox value is set as
                                                // "promotion_consent"; both are put on the user
                                                // object before createUserPreferencesAndLogin runs.
                                                if(currentUser.getString("user_image_url")==null) {
                                                    currentUser.put("user_image_url", "");
                                                }
                                                currentUser.put("promotion_consent", mailCheckBox.isChecked());
                                                createUserPreferencesAndLogin();
                                            } else {
                                                // When login fails after a successful sign-up, the
                                                // user is sent to MainActivity with the activities
                                                // above it cleared, and this screen finishes.
                                                e.printStackTrace();
                                                registerButton.setEnabled(true);
                                                Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(i);
                                                finish();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }else{
                    Toast.makeText(RegisterActivity.this, getString(R.string.terms_checkbox_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The terms text opens the terms screen and does not change the checkbox.
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.goTermsActivity(RegisterActivity.this);
            }
        });
    }

    /**
     * Turns off error display on all three containers; it runs before each validation pass and
     * inside setError.
     */
    private void setDefaults(){
        emailRegisterContainer.setErrorEnabled(false);
        passwordRegisterContainer.setErrorEnabled(false);
        nameContainer.setErrorEnabled(false);
    }

    /**
     * Clears every container first so that only the given one shows the message.
     */
    private void setError(TextInputLayout container, String message){
        setDefaults();
        container.setError(message);
        container.setErrorEnabled(true);
    }
}
