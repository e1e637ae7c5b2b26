/*
 * Asks a guest for a name and saves it as both the username and the "name" field of the current
 * Parse user. setupView finds the views, clears errors and wires the button. A name shorter than
 * two characters gets a toast instead of a save. After a successful background save the activity
 * finishes; otherwise the server's message appears under the name field.
 */
package com.pelvinix.onemind.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.views.ActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * GuestLoginActivity
 * Activity to add guest user name view class
 *
 */
public class GuestLoginActivity extends AdvancedActivity {

    private static final String TAG = GuestLoginActivity.class.getName();

    private EditText userName;

    private TextInputLayout userNameContainer;

    private ActionButton guest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest);
        initActionBar(findViewById(android.R.id.content), getString(R.string.guest), 0);
    }

    @Override
    public void setupView() {
        if (userNameContainer == null) this.userNameContainer = findViewById(R.id.username_container);
        if (userName == null) this.userName = findViewById(R.id.username);
        if (guest == null) this.guest = findViewById(R.id.guest);
        // Each lookup is null-guarded, so a repeated setupView keeps the views it already has.
        if (toolBarBackButton == null) this.toolBarBackButton = findViewById(R.id.toolbar_back);
        setDefaults();
        setOnClicks();
        super.setupView();
    }

    @Override
    public void setOnClicks() {
        super.setOnClicks();
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length counts raw characters, so "a" is rejected while "ab", or even two spaces,
                // passes.
                if (userName.getText().toString().length() < 2) {
                    Toast.makeText(GuestLoginActivity.this, getString(R.string.title_error), Toast.LENGTH_LONG).show();
                } else {
                    // Needs a current Parse user, because the result of getCurrentUser is used
                    // without a null check; the same text goes into both username and name.
                    ParseUser.getCurrentUser().setUsername(userName.getText().toString());
                    ParseUser.getCurrentUser().put("name", userName.getText().toString());
                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                // The screen closes only after the server has accepted the save.
                                finish();
                            } else {
                                setError(userNameContainer, e.getLocalizedMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    private void setDefaults() {
        this.userNameContainer.setErrorEnabled(false);
    }

    /**
     * Clearing first means only the latest message is shown.
     */
    private void setError(TextInputLayout layout, String errorString) {
        setDefaults();
        layout.setError(errorString);
        layout.setErrorEnabled(true);
    }

}
