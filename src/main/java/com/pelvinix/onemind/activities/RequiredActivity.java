/*
 * Shows a gate screen with three routes: continue as a guest, log in, or register. Each button
 * starts its screen through IntentHelper and then finishes this activity, so going back does not
 * return here. setupView looks up each view only while its field is null, then wires the listeners
 * before the superclass setup runs.
 */
package com.pelvinix.onemind.activities;

import android.os.Bundle;
import android.view.View;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.views.ActionButton;

public class RequiredActivity extends AdvancedActivity {

    private static final String TAG = RequiredActivity.class.getName();

    private ActionButton guestButton;
    private ActionButton loginButton;
    private ActionButton registerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_required);
        initActionBar(findViewById(android.R.id.content), getString(R.string.sign_up), 0);
    }

    @Override
    public void setupView(){
        // Views are looked up only while the field is still null, so repeated calls keep the first
        // references.
        if(guestButton==null){
            guestButton = findViewById(R.id.guest);
        }
        if(loginButton==null){
            loginButton = findViewById(R.id.login);
        }
        if(registerButton==null){
            registerButton = findViewById(R.id.register);
        }
        if(toolBarBackButton==null){
            toolBarBackButton = findViewById(R.id.toolbar_back);
        }

        setOnClicks();
        super.setupView();
    }

    @Override
    public void setOnClicks() {
        super.setOnClicks();
        // The toolbar's more button is hidden but keeps its space, and the toolbar back button is
        // set up for this screen.
        toolbarContainer.getToolBarMore().setVisibility(View.INVISIBLE);
        toolbarContainer.setToolBarBack();
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing right after starting the next screen removes this gate from the back
                // stack for all three buttons.
                IntentHelper.goGuestLoginActivity(RequiredActivity.this);
                finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.goLoginActivity(RequiredActivity.this);
                finish();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.goRegisterActivity(RequiredActivity.this, null);
                finish();
            }
        });
    }
}
