/*
 * Provides the form for suggesting a new thought: a title, a description and an optional image.
 * setupView finds the views, attaches the listeners and calls firstInit. Submitting sends the
 * text, a fixed duration and, when present, the URL held in Constants.uploadedSessionImageURL to
 * the "suggestThought" cloud function. That static URL is shared state: onCreate clears it and the
 * submit handler reads it, while picked or captured images come back through onActivityResult to
 * GalleryCameraHelper. Anonymous users are sent to the sign-in gate instead, and a LOG_OUT
 * callback clears the stored credentials and returns to the main activity.
 */
package com.pelvinix.onemind.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.ui.GalleryCameraHelper;
import com.pelvinix.onemind.helpers.ui.MessagesHelper;
import com.pelvinix.onemind.helpers.ui.UIHelper;
import com.pelvinix.onemind.views.ActionButton;
import com.pelvinix.onemind.views.HelpView;
import com.pelvinix.onemind.views.ToolbarContainer;
import com.pelvinix.onemind.views.texts.KeyboardEditText;
import com.parse.FunctionCallback;
import com.parse.LogOutCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;

public class SessionCreationActivity extends AdvancedActivity {

    private static final String TAG = SessionCreationActivity.class.getName();

    private ToolbarContainer toolbarContainer;
    private ImageView image;
    private ImageView imageCamera;
    private KeyboardEditText title;
    private KeyboardEditText description;
    private ActionButton suggestButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_creation);
        initActionBar(findViewById(android.R.id.content), getString(R.string.session_create), 1);
        // A new suggestion starts without an image: an earlier upload is not sent with it.
        Constants.uploadedSessionImageURL = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // continueLoadData has an empty body in this class, so resuming does nothing beyond the
        // superclass onResume.
        continueLoadData();
    }

    @Override
    public void setupView(){
        Log.d(TAG, "setupView");
        // Unlike the other activities, the fields are assigned on every call without null checks;
        // circleTimerView and helpView are inherited fields set here.
        toolbarContainer=findViewById(R.id.toolbar_container);
        circleTimerView=findViewById(R.id.circle_timer);
        image=findViewById(R.id.image);
        imageCamera=findViewById(R.id.image_camera);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        suggestButton = findViewById(R.id.suggest_button);
        helpView = findViewById(R.id.help_view);

        setOnClicks();
        // firstInit is called here in place of super.setupView.
        firstInit();
    }

    @Override
    public void setOnClicks() {
        toolbarContainer.setToolBarBack();
        toolbarContainer.getToolBarHelp().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help panel opens only while it is hidden; a tap while it is visible does
                // nothing.
                if(helpView!=null && helpView.getVisibility()== View.GONE) {
                    helpView.setVisibility(View.VISIBLE);
                    helpView.decideType(HelpView.HELP_TYPE.CREATOR.getValue());
                }
            }
        });
        // Lets the description scroll inside its own box.
        description.setMovementMethod(new ScrollingMovementMethod());
        title.setOnKeyboardListener(new KeyboardEditText.KeyboardListener() {
            @Override
            public void onStateChanged(KeyboardEditText editText, boolean isShown) {
                try {
                    // While the keyboard is shown, the image's parent view is hidden. When the
                    // keyboard closes it reappears and the title loses focus. Exceptions are
                    // printed rather than thrown.
                    if (isShown) {
                        ((View) image.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View) image.getParent()).setVisibility(View.VISIBLE);
                    }
                    if(!isShown){
                        title.clearFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        description.setOnKeyboardListener(new KeyboardEditText.KeyboardListener() {
            @Override
            public void onStateChanged(KeyboardEditText editText, boolean isShown) {
                try {
                    // Same keyboard handling as for the title, applied to the description field.
                    if (isShown) {
                        ((View) image.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View) image.getParent()).setVisibility(View.VISIBLE);
                    }

                    if(!isShown){
                        description.clearFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        suggestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anonymous users are sent to the sign-in gate and nothing is submitted.
                if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                    IntentHelper.goRequiredActivity(SessionCreationActivity.this);
                } else {
                    // Title and description each need at least two characters, and the title is
                    // checked first: "Hi" passes, while "H" shows the title error.
                    if (title.getText().toString().length() < 2) {
                        Toast.makeText(SessionCreationActivity.this, getString(R.string.title_error), Toast.LENGTH_LONG).show();
                    } else if (description.getText().toString().length() < 2) {
                        Toast.makeText(SessionCreationActivity.this, getString(R.string.description_error), Toast.LENGTH_LONG).show();
                    } else {

                        HashMap<String, Object> parameters = new HashMap<>();
                        parameters.put("title", title.getText().toString());
                        parameters.put("description", description.getText().toString());
                        // The duration is always sent as the fixed value 5.
                        parameters.put("duration", 5);
                        // The image key is added only for a non-null, non-empty URL; onCreate
                        // resets the value, so a URL is sent only if it is set again after this
                        // screen opens.
                        if(Constants.uploadedSessionImageURL!=null && Constants.uploadedSessionImageURL.length()>0) {
                            parameters.put("image", Constants.uploadedSessionImageURL);
                        }

                        // Disabled until the server answers, so a second tap can't save the thought twice.
                        suggestButton.setEnabled(false);
                        ParseCloud.callFunctionInBackground("suggestThought", parameters, new FunctionCallback<Object>() {
                            public void done(Object result, ParseException e) {
                                // On success a toast confirms the save and the screen closes; on
                                // failure the button is enabled again and the server's message is
                                // shown.
                                if (e == null) {
                                    UIHelper.showSpecialToast(SessionCreationActivity.this, getString(R.string.sassion_saved));
                                    finish();
                                } else {
                                    suggestButton.setEnabled(true);
                                    Toast.makeText(SessionCreationActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            }
        });
        imageCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessagesHelper.getSessionImage(SessionCreationActivity.this);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // A granted location request, judged by the first result only, starts the GPS
            // receiver; a denial shows a toast and calls requestPermissions again.
            if (requestCode == Constants.LOCATION_ACCOUNTS_REQUEST) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initGPSReceiver(SessionCreationActivity.this);
                } else {
                    Toast.makeText(this, "Permissions Denied and are needed for Onemind to fully operate...", Toast.LENGTH_LONG).show();
                    requestPermissions();
                }
            } else if (requestCode == 8888) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Campaign is being downloaded");
                }
            } else if (requestCode == Constants.STORAGE_REQUEST) {
                if (grantResults.length > 0) {
                    int grantResult = grantResults[0];
                }
            }else if (requestCode == Constants.REQUEST_MULTIPLE_PERMISSIONS) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initGPSReceiver(SessionCreationActivity.this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The photo and camera session request codes both go to the same helper, which gets the
        // image view, loadingView, the request code and the returned data.
        if (data != null && requestCode == Constants.PHOTOSESSIONREQUEST || requestCode == Constants.CAMERASESSIONREQUEST) {
            GalleryCameraHelper.saveObjectImage(SessionCreationActivity.this, image, loadingView, null, requestCode, data);
            Log.d(TAG, "Session Image");
        }
    }

    @Override
    public void continueLoadData() {

    }

    @Override
    public void prepareLiveQuery() {

    }

    @Override
    public void continueLoad(int callbackType) {
        super.continueLoad(callbackType);

        // CONTINUE_LOAD reruns continueLoadData, which is empty here; LOG_OUT signs the user out
        // in the background.
        if(callbackType == Constants.CALLBACK.CONTINUE_LOAD.getValue()){
            continueLoadData();
        }else if(callbackType == Constants.CALLBACK.LOG_OUT.getValue()){
            ParseUser.getCurrentUser();
            ParseUser.logOutInBackground(new LogOutCallback() {
                @Override
                public void done(ParseException e) {
                    // The stored email and session token are blanked and the main activity is
                    // opened whether or not logout reported an error, since e is not checked.
                    Constants.localDatabase.putString("email", "");
                    Constants.localDatabase.putString("session_token", "");
                    IntentHelper.openMainActivity(SessionCreationActivity.this, null);
                }
            });
        }
    }

    @Override
    public void continueLoadMessage(int callbackType, Object object) {
        super.continueLoadMessage(callbackType, object);
        if(callbackType == Constants.CALLBACK.SELECT_OMSESSION.getValue()){
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }
}
