package com.pelvinix.onemind;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.parse.Parse;
import com.parse.ParseUser;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.data.LocalDatabaseHelper;

import io.github.inflationx.viewpump.ViewPump;

public class OneMindApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Constants.localDatabase = new LocalDatabaseHelper(this);

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        // guests are anonymous users until they sign up
        ParseUser.enableAutomaticUser();
        // a new guest is saved at once, as MainActivity does after a logout: an unsaved guest can't be named or
        // given preferences; a user saved before needs no request at each start
        if (ParseUser.getCurrentUser().getObjectId() == null) {
            ParseUser.getCurrentUser().saveInBackground();
        }

        FirebaseApp.initializeApp(this);
        ViewPump.init(ViewPump.builder().build());
    }
}
