/*
 * Runs the app's main screen: a side drawer menu, a featured next-session card with a countdown, a
 * list of upcoming sessions and, for admins, a list of thoughts awaiting approval. setupView binds
 * the views and wires the drawer toggle and toolbar buttons, then firstInit either shows first-run
 * help or hands push data from the launching intent to PushHelper. Each onResume starts the
 * billing check and calls continueLoadData, which asks the Parse cloud function for upcoming
 * sessions; its callback splits off the first session as nextSessionObject, fills the lists and
 * calls prepareLiveQuery. onResume, setupView and firstInit all stop early while the
 * "need_latest_version" flag in Constants.localDatabase is set. Server updates, manual refreshes
 * and callbacks from other views re-enter the same fetch or open detail screens.
 */
package com.pelvinix.onemind.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.adapters.BaseSessionsAdapter;
import com.pelvinix.onemind.adapters.BaseThoughtAdapter;
import com.pelvinix.onemind.helpers.BillingManager;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.LocaleHelper;
import com.pelvinix.onemind.helpers.NetworkHelper;
import com.pelvinix.onemind.helpers.data.ArraysHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.data.DataHelper;
import com.pelvinix.onemind.helpers.dates.DateTimeHelper;
import com.pelvinix.onemind.helpers.location.LocationHelper;
import com.pelvinix.onemind.helpers.push.PushHelper;
import com.pelvinix.onemind.helpers.ui.GalleryCameraHelper;
import com.pelvinix.onemind.helpers.ui.MessagesHelper;
import com.pelvinix.onemind.views.DrawerLayoutHorizontalSupport;
import com.pelvinix.onemind.views.HelpView;
import com.pelvinix.onemind.views.MenuView;
import com.pelvinix.onemind.views.RecyclerContainer;
import com.asp.fliptimerviewlibrary.CountDownClock;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Fills in hooks of AdvancedActivity (setupView, setOnClicks, firstInit, continueLoadData,
 * continueLoad, continueLoadMessage) and assigns its inherited fields such as helpView,
 * loadingView, circleTimerView and nextSessionObject.
 */
public class MainActivity extends AdvancedActivity {

    private static final String TAG = MainActivity.class.getName();

    /**
     * recyclerContainer lists the regular sessions; adminRecyclerContainer and adminTitle are only
     * made visible when isUserAdmin is true, and then hold the unapproved thoughts.
     */
    private RecyclerContainer recyclerContainer, adminRecyclerContainer;
    private TextView adminTitle;

    private DrawerLayoutHorizontalSupport drawerLayout;
    public MenuView menuView;
    /**
     * Created lazily in initBilling and kept across resumes, so onActivityResult and onDestroy
     * reach the same instance.
     */
    public BillingManager billingManager;
    /**
     * nextSession is the clickable card; nextSessionView is the layout whose timer, title, image
     * and suggestor children setUpcomingNextSession fills.
     */
    private CardView nextSession;
    private View nextSessionView;
    /**
     * Built in setOnClicks and used again by onConfigurationChanged, so it stays null until
     * setupView has run past the version check.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initActionBar(findViewById(android.R.id.content), getString(R.string.app_name), 1);

        // Defaults and folders are set up on every creation, before permissions are requested.
        DataHelper.initDefaults(this);
        DataHelper.createFolders(this);

        // Inherited request; the answers arrive in onRequestPermissionsResult below.
        requestPermissions();

        try {
            // Only logs the user's state; the try keeps any failure in the Parse lookups from
            // stopping onCreate.
            if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId() != null && ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                Log.d(TAG, "Real User: " + ParseUser.getCurrentUser().getObjectId());
            } else if(ParseUser.getCurrentUser() != null) {
                Log.d(TAG, "User is anonymous");
            } else {
                Log.d(TAG, "User is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupView only showed the latest-version message and bound no views
        if(Constants.localDatabase.getBoolean("need_latest_version")) {
            return;
        }
        // Runs on every resume, but initBilling reuses an existing manager instead of creating a
        // new one.
        initBilling();
        try {
            // Records the list's scroll state before the reload so restoreState in the fetch
            // callback can put it back; any failure here is swallowed so loading still proceeds.
            recyclerContainer.saveState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        continueLoadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Inherited; called on each pause, while prepareLiveQuery runs again after every
        // successful fetch started from onResume.
        pauseSubscriptions();
    }

    @Override
    public void setupView() {
        // With an update required only the message is shown and no views are bound, so the rest of
        // the screen stays inert.
        if(Constants.localDatabase.getBoolean("need_latest_version")) {
            MessagesHelper.showLatestVersionMessage(this);
            return;
        }
        Log.d(TAG, "setupView");

        circleTimerView = findViewById(R.id.circle_timer);
        drawerLayout = findViewById(R.id.drawer_layout);
        menuView = findViewById(R.id.menu);
        nextSession = findViewById(R.id.next_session);
        nextSessionView = findViewById(R.id.next_session_layout);
        helpView = findViewById(R.id.help_view);
        recyclerContainer = findViewById(R.id.recycler_container);
        adminTitle = findViewById(R.id.admin_title);
        adminRecyclerContainer = findViewById(R.id.admin_recycler_container);
        loadingView = findViewById(R.id.loading_view);

        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // setOnClicks must run before setDrawerListener because it is what creates drawerToggle;
        // swapping the two would register a null listener.
        toolbarContainer.initLanguage();
        setOnClicks();
        drawerLayout.setDrawerListener(drawerToggle);

        // The GPS receiver is also started again from onRequestPermissionsResult once location
        // permission is granted.
        initGPSReceiver(this);
        firstInit();
    }


    @Override
    public void setOnClicks() {
        // The otherwise hidden "more" button is shown here and opens session creation.
        toolbarContainer.getToolBarMore().setVisibility(View.VISIBLE);
        // The toolbar's back button acts as the drawer switch, closing the drawer when open and
        // opening it otherwise.
        toolbarContainer.getToolBarBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START, true);
                }
            }
        });

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(this,                  /* host Activity */
                drawerLayout,                          /* DrawerLayout object */
                R.drawable.hamburger,   /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        ) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                Log.d(TAG, "onDrawerClosed");
                // Icon swaps between burger and close so the toolbar shows which action a tap will
                // take.
                toolbarContainer.getToolBarBack().setImageResource(R.drawable.ic_burger_white);
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d(TAG, "onDrawerOpened");
                toolbarContainer.getToolBarBack().setImageResource(R.drawable.close_gray);
                // Opening the drawer refreshes the user data shown in the menu each time.
                menuView.initUserData(MainActivity.this);
            }
        };

        toolbarContainer.getToolBarMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Suggest...");
                IntentHelper.goSessionCreationActivity(MainActivity.this);
            }
        });
    }

    @Override
    public void firstInit() {
        // Checks location
        Constants.mLocationHelper = new LocationHelper(this, this);

        if(Constants.localDatabase.getBoolean("need_latest_version")) {
            MessagesHelper.showLatestVersionMessage(this);
            return;
        }

        // First-run path: only when no permission is still missing and the flag is unset. The flag
        // is written at once, so help shows on one launch only; returning here means push data in
        // the intent is not handled on that launch.
        if(!needRequestPermissions() && !Constants.localDatabase.getBoolean("not_first_usage")) {
            Log.d(TAG, "First Usage");
            Constants.localDatabase.putBoolean("not_first_usage", true);
            // Help is switched on only if hidden, so an already visible help view keeps its
            // current type.
            if (helpView != null && helpView.getVisibility() == View.GONE) {
                helpView.setVisibility(View.VISIBLE);
                helpView.decideType(HelpView.HELP_TYPE.ALL.getValue());
            }
            return;
        }

        // Checks for data from notification
        if(getIntent() != null && getIntent().hasExtra("json_from_push") && getIntent().getStringExtra("json_from_push") != null) {
            Log.d(TAG, "Intent has data");
            Log.d(TAG, "dataFromPush: " + dataFromPush);
            PushHelper.checkForPushDataFromMain(new WeakReference<>(this), getIntent());
            // Clearing the intent stops a later call from handling the same push data again.
            setIntent(null);
        }
    }

    @Override
    public void continueLoadData() {
        Log.d(TAG, "continueLoadData");
        // Get Upcoming Sessions
        getUpcomingSessions();

        // Load User Menu
        menuView.setupNavDrawer(drawerLayout);
        try {
            // Re-fetches the user's preferences object, then rebuilds the menu's user data; the
            // callback calls initUserData whether or not the fetch failed.
            if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getParseObject("preferences") != null) {
                ParseUser.getCurrentUser().getParseObject("preferences").fetchInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        menuView.initUserData(MainActivity.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading view, calls the "getUpcomingSessions" cloud function and, in its callback,
     * fills the list, the next-session card and, for admins, the unapproved list; every path,
     * success, empty, error or thrown exception, hides the loading view again.
     */
    private void getUpcomingSessions() {
        Log.d(TAG, "Network Online: " + !NetworkHelper.isNetworkOffline(this));

        try {
            loadingView.setVisibility(View.VISIBLE);
            // Start time used only to log how long the query took.
            final long queryStartTime = System.currentTimeMillis();

            Map<String, Object> params = new HashMap<>();
            ParseCloud.callFunctionInBackground("getUpcomingSessions", params, new FunctionCallback<ArrayList<ParseObject>>() {
                @Override
                public void done(ArrayList<ParseObject> objects, ParseException parseException) {
                    Log.d(TAG, "getUpcomingSessions");
                    if (parseException == null) {
                        if (objects != null && !objects.isEmpty()) {
                            Log.d(TAG, "getUpcomingSessions - " + objects.size());
                            try {
                                long queryEndTime = System.currentTimeMillis();
                                Log.d(TAG, "Query Time - " + DateTimeHelper.formatLengthMilliSeconds(queryStartTime, queryEndTime));
                                if(!isUserAdmin()) {
                                    // For non-admins, sessions whose thought is not approved are
                                    // dropped. The loop runs backwards so a removal never shifts
                                    // an index still to be visited: with 3 items, removing index 2
                                    // leaves indices 1 and 0 unchanged.
                                    for(int i = objects.size() - 1; i >= 0 ; i--) {
                                        try {
                                            if (!objects.get(i).getParseObject("thought").getBoolean("approved")) {
                                                Log.d(TAG, "thought not approved - " + objects.get(i).getParseObject("thought").getObjectId());
                                                objects.remove(i);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A session whose thought cannot be read throws and is
                                            // removed too.
                                            objects.remove(i);
                                        }
                                    }
                                }
                                // The first remaining session becomes the featured one and is
                                // taken out of the list. Example: 4 sessions with 1 unapproved
                                // leaves 3; the first is featured and 2 are listed. If filtering
                                // removed all of them, get(0) throws and the catch below shows the
                                // placeholder.
                                nextSessionObject = objects.get(0);
                                objects.remove(0);

                                boolean admin = isUserAdmin();

                                BaseSessionsAdapter baseAdapter = new BaseSessionsAdapter(MainActivity.this, MainActivity.this, objects, admin);
                                recyclerContainer.showRecycler(baseAdapter);
                                try {
                                    // Reapplies the scroll state saved in onResume to the freshly
                                    // built adapter.
                                    recyclerContainer.restoreState();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Called after the adapter exists because setUpcomingNextSession
                                // reads the adapter's items.
                                setUpcomingNextSession();

                                loadingView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                recyclerContainer.showPlaceHolder(getString(R.string.no_sessions));
                                loadingView.setVisibility(View.GONE);
                            }
                        } else {
                            Log.d(TAG, "getUpcomingSessions is null");
                            recyclerContainer.showPlaceHolder(getString(R.string.no_sessions));
                            loadingView.setVisibility(View.GONE);
                        }

                        // The admin section is loaded whether or not any sessions were found.
                        if(isUserAdmin()) {
                            adminTitle.setVisibility(View.VISIBLE);
                            adminRecyclerContainer.setVisibility(View.VISIBLE);
                            getUnApprovedThoughts();
                        }

                        // Runs after every successful cloud call, even when the result was empty.
                        prepareLiveQuery();
                    } else {
                        parseException.printStackTrace();
                        recyclerContainer.showPlaceHolder(getString(R.string.no_sessions));
                    }
                    // Hides the loading view for the error branch as well, which does not do it
                    // itself.
                    loadingView.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when starting the call throws, before any callback exists.
            recyclerContainer.showPlaceHolder(getString(R.string.no_sessions));
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUpcomingNextSession() {
        try {
            if (nextSessionObject == null) {
                nextSession.setVisibility(View.GONE);
                return;
            }
            Log.d(TAG, "Next Session - " + nextSessionObject.getObjectId());
            ParseObject thought = nextSessionObject.getParseObject("thought");
            ParseUser suggestor = thought.getParseUser("suggestor");

            try {
                // Keeps the featured session out of the list if the adapter holds it; indexOf
                // gives a negative index when absent and nothing is removed. notifyItemRemoved
                // keeps the RecyclerView in step with the shortened list.
                int index = ArraysHelper.indexOf(((BaseSessionsAdapter) recyclerContainer.recycler.getAdapter()).getItems(), nextSessionObject);
                if (index >= 0) {
                    ((BaseSessionsAdapter) recyclerContainer.recycler.getAdapter()).getItems().remove(index);
                    recyclerContainer.recycler.getAdapter().notifyItemRemoved(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CountDownClock nextSessionTimer = nextSessionView.findViewById(R.id.timer);
            // The countdown length is the millisecond difference DateTimeHelper computes between
            // now and the session's "date" field.
            nextSessionTimer.startCountDown(DateTimeHelper.msDifference(new Date(System.currentTimeMillis()), nextSessionObject.getDate("date")));

            TextView nextSessionTitle = nextSessionView.findViewById(R.id.title);
            nextSessionTitle.setText(getString(R.string.upcoming) + " " + LocaleHelper.getTitleByLocale(this, thought));

            try {
                // Glide falls back to place_holder on a load error; the try keeps an image failure
                // from aborting the rest of the card.
                RequestBuilder<Drawable> glideRequest = Glide.with(this).load(thought.getString("thought_image_url")).error(R.drawable.place_holder);
                glideRequest.apply(new RequestOptions().fitCenter()).into((ImageView) nextSessionView.findViewById(R.id.image));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (suggestor != null) {
                TextView nextSessionSuggestorTitle = nextSessionView.findViewById(R.id.suggestor_title);
                // Shows the suggestor's "name" field, falling back to the username when it is
                // null.
                nextSessionSuggestorTitle.setText(suggestor.getString("name") != null ? suggestor.getString("name") : suggestor.getUsername());

                try {
                    // The avatar is cropped to a circle, with action_back_stroked as the error
                    // image.
                    RequestBuilder<Drawable> glideRequestUser = Glide.with(this).load(suggestor.getString("user_image_url")).transform(new CropCircleTransformation()).error(R.drawable.action_back_stroked);
                    ImageView nextSessionSuggestorImage = nextSessionView.findViewById(R.id.suggestor_image);
                    glideRequestUser.into(nextSessionSuggestorImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            nextSession.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads nextSessionObject at click time, so after a reload the card opens the
                    // newer session, routed the same way as a list selection.
                    continueLoadMessage(Constants.CALLBACK.SELECT_OMSESSION.getValue(), nextSessionObject);
                }
            });
            nextSession.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Admin-only list: calls the "getUnApprovedThoughts" cloud function and shows the results in
     * adminRecyclerContainer, or the no_sessions placeholder when the result is empty, the call
     * fails or building the adapter throws.
     */
    private void getUnApprovedThoughts() {
        try {
            Map<String, Object> params = new HashMap<>();
            ParseCloud.callFunctionInBackground("getUnApprovedThoughts", params, new FunctionCallback<ArrayList<ParseObject>>() {
                @Override
                public void done(ArrayList<ParseObject> objects, ParseException parseException) {
                    Log.d(TAG, "getUnApprovedThoughts");
                    if (parseException == null) {
                        if (objects != null && !objects.isEmpty()) {
                            Log.d(TAG, "getUnApprovedThoughts - " + objects.size());
                            try {
                                boolean admin = isUserAdmin();

                                BaseThoughtAdapter baseAdapter = new BaseThoughtAdapter(MainActivity.this, MainActivity.this, objects, admin);
                                adminRecyclerContainer.showRecycler(baseAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                                adminRecyclerContainer.showPlaceHolder(getString(R.string.no_sessions));
                            }
                        } else {
                            Log.d(TAG, "getUpcomingSessions is null");
                            adminRecyclerContainer.showPlaceHolder(getString(R.string.no_sessions));
                        }
                    } else {
                        parseException.printStackTrace();
                        adminRecyclerContainer.showPlaceHolder(getString(R.string.no_sessions));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            adminRecyclerContainer.showPlaceHolder(getString(R.string.no_sessions));
        }
    }

    /**
     * Skipped entirely once Constants.proActivated is set. A user with a "donation" object is made
     * pro directly; otherwise purchases are checked. Any exception, including one from a null
     * current user, is discarded silently.
     */
    private void initBilling() {
        try {
            if(billingManager == null) {
                billingManager = new BillingManager(new WeakReference<>(this));
            }
            if (!Constants.proActivated) {
                if (ParseUser.getCurrentUser().getParseObject("donation") == null) {
                    Log.d(TAG, "Check Billing");
                    billingManager.checkPurchases();
                } else {
                    Log.d(TAG, "User Purchased Pro Features");
                    billingManager.makePro();
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void manuallyRefreshData(ParseObject updatedSession) {
        super.manuallyRefreshData(updatedSession);
        // Both refresh paths rerun the full session fetch after the superclass has handled the
        // updated session.
        getUpcomingSessions();
    }

    @Override
    public void notifyNewDataFromServer(ParseObject updatedSession) {
        super.notifyNewDataFromServer(updatedSession);
        getUpcomingSessions();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Only the first result is checked. On denial a toast is shown and the request is made
            // again, so the prompt repeats after every denial.
            if (requestCode == Constants.LOCATION_ACCOUNTS_REQUEST) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initGPSReceiver(this);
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
            } else if (requestCode == Constants.REQUEST_MULTIPLE_PERMISSIONS) {
                // Only the first of the requested permissions decides whether the GPS receiver
                // starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initGPSReceiver(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery and camera results go to GalleryCameraHelper, which saves the image for the
        // current user and updates the menu's avatar; other results go to billingManager only when
        // it claims the request.
        if(data != null && requestCode == Constants.PHOTOPROFILEREQUEST || requestCode == Constants.CAMERAPROFILEREQUEST) {
            GalleryCameraHelper.saveObjectImage(this, menuView.userNavImage, loadingView, ParseUser.getCurrentUser(), requestCode, data);
            Log.d(TAG, "User Image");
        } else if (billingManager != null && billingManager.handleActivityResult(requestCode, resultCode)) {
            billingManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the drawer toggle's state in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void continueLoad(int callback) {
        super.continueLoad(callback);
        Log.d(TAG, "continueLoad");
        // CONTINUE_LOAD reloads everything. GPS_ACTIVATED sends the coordinates only when at least
        // one is non-zero: lat 0, long 0 is skipped, while lat 0, long 10 is sent to
        // "saveUserLocation". LOG_OUT signs the user out.
        if(callback == Constants.CALLBACK.CONTINUE_LOAD.getValue()) {
            continueLoadData();
        } else if (callback == Constants.CALLBACK.GPS_ACTIVATED.getValue() && (Constants.latitude != 0 || Constants.longitude != 0)) {
            try {
                Log.d(TAG, "GPS_ACTIVATED");
                Map<String, Object> params = new HashMap<>();
                params.put("lat", Constants.latitude);
                params.put("long", Constants.longitude);
                ParseCloud.callFunctionInBackground("saveUserLocation", params, new FunctionCallback<ParseUser>() {
                    @Override
                    public void done(ParseUser object, ParseException e) {
                        Log.d(TAG, "GPS Updated");
                        if (e == null) {
                            Log.d(TAG, "Saved location");
                        } else {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(callback == Constants.CALLBACK.LOG_OUT.getValue()) {
            drawerLayout.closeDrawers();
            ParseUser.getCurrentUser();
            // The callback runs whether or not logout failed: it clears the stored email and
            // session token, then finishes and reopens the main activity so the screen starts
            // over.
            ParseUser.logOutInBackground(new LogOutCallback() {
                @Override
                public void done(ParseException e) {
                    Constants.localDatabase.putString("email", "");
                    Constants.localDatabase.putString("session_token", "");
                    ParseUser.getCurrentUser().saveInBackground();
                    finish();
                    IntentHelper.openMainActivity(MainActivity.this, null);
                }
            });
        }
    }

    @Override
    public void continueLoadMessage(int callback, Object value) {
        super.continueLoadMessage(callback, value);
        // A class name of "OMSession" (any case) opens the session screen; any other object is
        // treated as a thought and opens the thought screen.
        if(callback == Constants.CALLBACK.SELECT_OMSESSION.getValue() && value != null) {
            drawerLayout.closeDrawers();
            ParseObject selectedObject = (ParseObject) value;
            if (selectedObject.getClassName().equalsIgnoreCase("OMSession")) {
                IntentHelper.goSpecificSessionActivity(this, selectedObject.getObjectId(), 0, 0, false);
            } else {
                IntentHelper.goSpecificThoughtActivity(this, selectedObject.getObjectId());
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Reset on destroy so the flag does not carry over into the next instance.
        Constants.localDatabase.putBoolean("showed_latest_version", false);
        if (billingManager != null) {
            // Lets the billing manager release its resources when the screen goes away.
            billingManager.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the help view, and only then asks whether to exit.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
            helpView.setVisibility(View.GONE);
        } else {
            MessagesHelper.generalExitQuestionMessage(this, getString(R.string.close_onemind), null);
        }
    }
}
