/*
 * Shows one Thought record whose object id comes from the push payload passed in the
 * "json_from_push" extra, and lets an admin approve it while it is still unapproved. Each resume
 * calls continueLoadData, which runs getThought and prepareLiveQuery. getThought fetches the
 * record together with its suggestor, keeps it in thisThought, fills the image, title and
 * description, and reveals the approve button when it applies. The approve click reads thisThought
 * and calls the "approveThought" cloud function. Live-query updates and manual refreshes reload
 * the record through getThought. Logout and permission results come back through the base-class
 * callbacks handled at the end.
 */
package com.pelvinix.onemind.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.LocaleHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.data.JsonHelper;
import com.pelvinix.onemind.helpers.ui.UIHelper;
import com.pelvinix.onemind.views.ActionButton;
import com.pelvinix.onemind.views.ToolbarContainer;
import com.pelvinix.onemind.views.texts.KeyboardEditText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.LogOutCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;

public class ThoughtActivity extends AdvancedActivity {
    private static final String TAG = ThoughtActivity.class.getCanonicalName();

    private ToolbarContainer toolbarContainer;
    private ImageView image;

    private ImageView imageCamera;
    private KeyboardEditText title;
    private KeyboardEditText description;
    private TextView attenders;
    private ActionButton actionButton;
    /**
     * Set only in getThought's callback, from the first query result. It stays null until a result
     * arrives. The approve click reads it, and that button is only made visible after it has been
     * set.
     */
    private ParseObject thisThought;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_creation);

        initActionBar(findViewById(android.R.id.content), "", 1);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to the screen reloads the thought and prepares the live query again, so
        // changes made elsewhere while paused are picked up.
        continueLoadData();
    }

    @Override
    public void setupView() {
        Log.d(TAG,"setupView");
        // The views are bound before setOnClicks and firstInit run, because the listeners set
        // there dereference toolbarContainer, title, description and actionButton.
        toolbarContainer = findViewById(R.id.toolbar_container);
        image = findViewById(R.id.image);

        toolbarContainer = findViewById(R.id.toolbar_container);
        image = findViewById(R.id.image);
        imageCamera = findViewById(R.id.image_camera);
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        attenders = findViewById(R.id.attenders);
        actionButton = findViewById(R.id.action_button);


        ((View)attenders.getParent()).setVisibility(View.GONE);
        setOnClicks();


        firstInit();
    }

    @Override
    public void setOnClicks() {
        toolbarContainer.setToolBarBack();

        // Lets a long description scroll inside its own view.
        description.setMovementMethod(new ScrollingMovementMethod());
        title.setOnKeyboardListener(new KeyboardEditText.KeyboardListener() {
            @Override
            public void onStateChanged(KeyboardEditText title, boolean showing) {
                try {
                    if (showing) {
                        ((View) image.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View) image.getParent()).setVisibility(View.VISIBLE);
                    }

                    if(!showing){
                        ThoughtActivity.this.title.clearFocus();
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Same handling as the title: the image container is hidden while the keyboard shows, and
        // focus is cleared when it closes.
        description.setOnKeyboardListener(new KeyboardEditText.KeyboardListener() {
            @Override
            public void onStateChanged(KeyboardEditText editText, boolean showing) {
                try {
                    if (showing) {
                        ((View) image.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View) image.getParent()).setVisibility(View.VISIBLE);
                    }

                    if(!showing){
                        ThoughtActivity.this.description.clearFocus();
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field needs at least two characters. The title is checked first, so only
                // one toast appears. For example, "A" as the title shows title_error even if the
                // description is also too short.
                if(title.getText().toString().length() < 2){
                    Toast.makeText(ThoughtActivity.this,getString(R.string.title_error),Toast.LENGTH_LONG).show();
                    return;
                }
                else if(description.getText().toString().length() < 2){
                    Toast.makeText(ThoughtActivity.this,getString(R.string.description_error),Toast.LENGTH_LONG).show();
                    return;
                }

                // After validation, a click only acts for an admin viewing an unapproved thought.
                // The button stays disabled while the call is in flight so it cannot be sent
                // twice.
                if(isUserAdmin() && !thisThought.getBoolean("approved")){
                    actionButton.setEnabled(false);

                    // Approve this thought through the cloud function
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("thoughtObjectId", thisThought.getObjectId());
                    // The toast and finish() wait for the result; a refusal shows its message and
                    // enables the button again.
                    ParseCloud.callFunctionInBackground("approveThought", params, new FunctionCallback<Object>() {
                        public void done(Object result, ParseException e) {
                            if (e == null) {
                                UIHelper.showSpecialToast(ThoughtActivity.this,"Thought Approved!");
                                finish();
                            } else {
                                actionButton.setEnabled(true);
                                Toast.makeText(ThoughtActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    public void continueLoadData() {
        // The record is requested first and the live query is prepared after it. Both use the same
        // object id from the push payload.
        getThought();
        prepareLiveQuery();
    }

    @Override
    public void prepareLiveQuery() {
        // Limited to the single Thought shown on this screen; replaced only while no client holds
        // it, as in AdvancedActivity.
        if (parseLiveQueryClient == null) {
            listenedQuery = ParseQuery.getQuery("Thought");
            // Uses the same extra and key as getThought, so the subscription watches exactly the
            // record shown on screen.
            listenedQuery.whereEqualTo("objectId", JsonHelper.parsePushDataJsonByKey(getIntent().getStringExtra("json_from_push"), getString(R.string.push_object_id)));
        }
        initLiveQuery();
    }


    /**
     * Queries "Thought" by the object id from the push payload. include("suggestor") fetches the
     * pointed-to user in the same request. On error the trace is printed and the screen keeps
     * whatever it showed before. An empty result only logs. Only the first match is used.
     */
    private void getThought(){
        Log.d(TAG, "thisThought? "+JsonHelper.parsePushDataJsonByKey(getIntent().getStringExtra("json_from_push"), getString(R.string.push_object_id)));
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Thought");
        query.whereEqualTo("objectId", JsonHelper.parsePushDataJsonByKey(getIntent().getStringExtra("json_from_push"), getString(R.string.push_object_id)));
        query.include("suggestor");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if(e != null){
                    e.printStackTrace();
                    return;
                }

                if(list != null && !list.isEmpty()) {
                    thisThought = list.get(0);
                    Log.d(TAG, "thisThought: " + thisThought.getObjectId());

                    try {
                        // The placeholder is shown while loading and when loading fails. The catch
                        // lets the title and description still be filled if the image request
                        // throws.
                        Glide.with(ThoughtActivity.this).load(thisThought.getString("thought_image_url")).placeholder(R.drawable.place_holder).error(R.drawable.place_holder).apply(new RequestOptions().fitCenter()).into(image);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    // LocaleHelper picks the title and description text for the current locale
                    // from the thought's fields.
                    title.setText(LocaleHelper.getTitleByLocale(ThoughtActivity.this,thisThought));
                    description.setText(LocaleHelper.getDescriptionByLocale(ThoughtActivity.this,thisThought));

                    // Same condition as the click handler, so the button appears exactly when a
                    // click can approve. No line in this class hides it again.
                    if(isUserAdmin() && !thisThought.getBoolean("approved")){
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(getString(R.string.approve));
                    }
                }
                else{
                    Log.d(TAG, "thisThought empty");
                }
            }
        });
    }

    @Override
    public void manuallyRefreshData(ParseObject updatedObj) {
        // After the base handling, the whole thought is fetched again instead of using updatedObj
        // directly, so the suggestor comes along through the include.
        super.manuallyRefreshData(updatedObj);
        getThought();
    }

    @Override
    public void notifyNewDataFromServer(ParseObject parseQueryData) {
        // A live-query event also triggers a full refetch through getThought.
        super.notifyNewDataFromServer(parseQueryData);
        getThought();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == Constants.LOCATION_ACCOUNTS_REQUEST) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initGPSReceiver(this);
                } else {
                    Toast.makeText(this, "Permissions Denied and are needed for Onemind to fully operate...", Toast.LENGTH_LONG).show();
                    requestPermissions();
                }
            } else if (requestCode == 8888) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Campaign is being downloaded");
                }
            } else if (requestCode == Constants.STORAGE_REQUEST) {
                if (grantResults.length > 0) {
                    int permissionGranted = grantResults[0];
                }
            } else if (requestCode == Constants.REQUEST_MULTIPLE_PERMISSIONS) {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initGPSReceiver(this);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void continueLoad(int callBack) {
        super.continueLoad(callBack);
        // CONTINUE_LOAD reruns the same loading as onResume. LOG_OUT ends the session.
        if(callBack == Constants.CALLBACK.CONTINUE_LOAD.getValue()){
            continueLoadData();
        }
        else if(callBack == Constants.CALLBACK.LOG_OUT.getValue()){
            // The saved email and session token are blanked whether or not logout reported an error,
            // and the user is then sent to login.
            ParseUser logout = ParseUser.getCurrentUser();
            ParseUser.logOutInBackground(new LogOutCallback() {
                @Override
                public void done(ParseException e) {
                    Constants.localDatabase.putString("email", "");
                    Constants.localDatabase.putString("session_token", "");
                    // Navigation happens inside the callback, so the login screen opens only after
                    // the logout call has reported back.
                    IntentHelper.goLoginActivity(ThoughtActivity.this);
                }
            });
        }
    }

    @Override
    public void continueLoadMessage(int callBack, Object message) {
        super.continueLoadMessage(callBack, message);
        if(callBack == Constants.CALLBACK.SELECT_OMSESSION.getValue()){
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG,"onDestroy");
    }
}
