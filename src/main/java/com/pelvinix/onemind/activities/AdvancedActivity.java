/*
 * Base activity that the app's screens extend. It sets the locale, layout direction and theme,
 * reads a push or session payload from the launching intent, and caches the user's admin level.
 * After each resume it asks cloud code for the user's next attended session, then either starts
 * the circle timer at once or schedules a delayed check for when the session opens. A Parse live
 * query on upcoming sessions feeds a six-second debounce that triggers the same cloud fetch again,
 * and pauseLiveQuery, listenedQuery and parseLiveQueryClient carry that state between lifecycle
 * callbacks. It also provides login helpers, input cleanup, a GPS switch receiver, permission
 * checks and several empty methods that subclasses override.
 */
package com.pelvinix.onemind.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.LocaleHelper;
import com.pelvinix.onemind.helpers.ThreadPoolManager;
import com.pelvinix.onemind.helpers.data.ArraysHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.data.DataHelper;
import com.pelvinix.onemind.helpers.dates.DateTimeHelper;
import com.pelvinix.onemind.helpers.location.GpsSwitchDetector;
import com.pelvinix.onemind.helpers.push.PushHelper;
import com.pelvinix.onemind.helpers.ui.EventCallback;
import com.pelvinix.onemind.helpers.ui.UIHelper;
import com.pelvinix.onemind.views.CircleTimerView;
import com.pelvinix.onemind.views.HelpView;
import com.pelvinix.onemind.views.LoadingView;
import com.pelvinix.onemind.views.ToolbarContainer;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.ParseLiveQueryClientCallbacks;
import com.parse.livequery.SubscriptionHandling;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * The view fields start out null and are assigned by subclasses; the empty methods below are
 * override points for subclass behaviour.
 */
public class AdvancedActivity extends AppCompatActivity implements EventCallback {

    /**
     * Static, so every instance shares one flag: it reflects the instance that was most recently
     * created, resumed or destroyed.
     */
    public static boolean activityRunning;
    // loader
    public LoadingView loadingView = null;
    private static final String TAG = AdvancedActivity.class.getName();

    //========================================================================================
    public ParseLiveQueryClient parseLiveQueryClient;
    /**
     * Built by prepareLiveQuery, subscribed when the client connects and unsubscribed by
     * cancelLiveQuery. onResume also checks whether it is null to decide whether a live query ever
     * existed.
     */
    public ParseQuery<ParseObject> listenedQuery;
    private static final int NONE = 0;
    private static final int SWIPE = 1;
    private int mode = NONE;
    private float startY = 0;
    private float stopY = 0;
    private static final int TRESHOLD = 100;

    // ** Receiver **
    //========================================================================================
    public GpsSwitchDetector gpsSwitchStateReceiver;

    // Live Query
    public boolean pauseLiveQuery = false; // true if we should pause the LiveQuery
    /**
     * This class only removes this runnable from the thread pool, in pauseSubscriptions and
     * cancelSubscriptions; nothing shown here schedules it.
     */
    public Runnable refreshLiveRunnable;
    // This is the time we will wait for additional updates from Parse
    public long LIVE_BOUNCE_TIME_BEFORE_UI_UPDATE = 6000;
    /**
     * Created on the first live event and reused after that. Each later event cancels the pending
     * run and schedules the same task again.
     */
    public TimerTask liveQueryBouncingTimerTask;
    /**
     * queryBounce's delayed task resets this to false; nothing shown here sets it to true.
     */
    public boolean isQueryOn;
    public Handler bouncingHandler;
    public TimerTask bouncingTimerTask;

    // Data From Push
    public String dataFromPush;

    // circleTimerView
    public CircleTimerView circleTimerView;
    // HelpView
    public HelpView helpView;
    // Session
    public ParseObject nextSessionObject;

    public ToolbarContainer toolbarContainer;
    public ImageView toolBarBackButton;

    /**
     * At most one of these is kept pending: setAttendedUpcomingNextSession removes the previous
     * one before it builds a new one.
     */
    public Runnable listenToAttendedNextSessionRunnable;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context first, with "en" as the fallback argument, and
        // the ViewPump wrapper is then put around the localised context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase, "en")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the decor view's layout direction and hides the soft keyboard before any content
        // view is set.
        initLocaleUI();

        setTheme(R.style.AppThemeFullScreen);

        // The return value is ignored here. When the cached level is still unknown, the call
        // starts the cloud lookup so that later calls can answer from Constants.
        isUserAdmin();

        // create the static arrays
        ArraysHelper.createStaticArrays(this);

        activityRunning = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String TAG_INTENT = "New Intent";
        Log.i(TAG, TAG_INTENT);

        // parseIntent also handles the push-delete action as a side effect, and in that case it
        // returns false.
        boolean resetIntent = parseIntent(intent);

        if (resetIntent) {
            // The intent is replaced only when it carried a payload, because onResume parses
            // getIntent() again. An intent without a payload leaves the earlier one in place.
            setIntent(intent);
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The intent is parsed again on every resume. This means the payload from the latest
        // intent that had one is always current before setupView and the session fetch run.
        parseIntent(getIntent());

        setupView();
        // The result arrives asynchronously and is passed to setAttendedUpcomingNextSession, which
        // may start the timer or schedule a wait.
        getAttendedUpcomingNextSession();

        activityRunning = true;

        // The live query is taken up again on resume only if one existed before and was paused,
        // for example by cancelLiveQuery. After a cancel, prepareLiveQuery refreshes its date
        // cutoff.
        if (listenedQuery != null) {
            if (pauseLiveQuery) {
                prepareLiveQuery();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // make sure to hide helpView
        try {
            // The help overlay is closed whenever the screen loses focus, so it never reappears on
            // return.
            if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
                helpView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        // Cleanup runs before super.onDestroy: the GPS receiver first, then the pending runnables,
        // then the live query subscription.
        cancelGPSReceiver();
        cancelSubscriptions();

        // make sure to hide circleTimerView
        try {
            if (circleTimerView != null && circleTimerView.getVisibility() == View.VISIBLE) {
                circleTimerView.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // make sure to hide helpView
        try {
            if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
                helpView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

        // The flag is cleared only after super.onDestroy has finished.
        activityRunning = false;
    }

    /**
     * Returns true only when the cached Constants.userAdminLevel is above zero. It returns false
     * for an anonymous user, on any exception, and while the level is still unknown (negative). In
     * that last case it asks the "adminLevel" cloud function and caches the answer. For example,
     * with a level of -1 the first call returns false; once the callback stores 2, the next call
     * returns true.
     */
    public boolean isUserAdmin() {
        try {
            if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                Log.i(TAG, "isUserAdmin false");
                return false;
            }

            if (Constants.userAdminLevel >= 0) {
                Log.i(TAG, "isUserAdmin: " + (Constants.userAdminLevel > 0));
                return (Constants.userAdminLevel > 0);
            } else {
                HashMap<String, String> params = new HashMap<>();
                //You can pass any data to cloud code inside this parameters object

                ParseCloud.callFunctionInBackground("adminLevel", params, new FunctionCallback<Integer>() {
                    public void done(Integer result, ParseException e) {
                        try {
                            if (e == null) {
                                // The Integer result is unboxed here, so a null result throws, and
                                // the inner catch swallows it with the cache unchanged.
                                Constants.userAdminLevel = result;
                                boolean check = (Constants.userAdminLevel > 0);
                                Log.i(TAG, "check isUserAdmin " + check);
                            } else {
                                //Something went Wrong
                                e.printStackTrace();
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A push-delete action goes to PushHelper and returns false without reading any extras.
     * Otherwise the payload is looked for in this order: "json_from_push", then
     * "selected_session_data", then the "custom" extra. The first one that is non-null is stored
     * in dataFromPush and the method returns true; if none is found it returns false.
     */
    private boolean parseIntent(Intent intent) {
        final String TAG_INTENT = "parseIntent";
        Log.i(TAG, TAG_INTENT);
        try {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();

                Log.i(TAG, "action - " + action);

                if (action.equals("com.pelvinix.onemind.push.intent.DELETE")) {
                    PushHelper.pushDelete(this, intent);
                    return false;
                }
            }

            if (intent != null && intent.getStringExtra("json_from_push") != null) {
                dataFromPush = intent.getStringExtra("json_from_push");
                Log.i(TAG, "data - " + dataFromPush);
                return true;
            } else if (intent != null && intent.getStringExtra("selected_session_data") != null) {
                dataFromPush = intent.getStringExtra("selected_session_data");
                Log.i(TAG, "data - " + dataFromPush);
                return true;
            } else if (intent != null && intent.getExtras() != null && intent.getExtras().getString("custom") != null) {
                dataFromPush = intent.getExtras().getString("custom");
                Log.i(TAG, "data - " + dataFromPush);
                return true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void initLocaleUI() {
        try {
            String savedLocalePref = LocaleHelper.getSavedLocale(this);

            // A null saved locale makes equals throw here, and the catch then leaves the layout
            // direction and keyboard mode unchanged.
            if (savedLocalePref.equals("he") || savedLocalePref.equals("iw")) {
                savedLocalePref = "he";
            }

            // Hebrew codes and "ar" force right-to-left. Every other locale lets the system derive
            // the direction from the locale.
            if (savedLocalePref.equals("he") || savedLocalePref.equals("iw") || savedLocalePref.equals("ar")) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            }

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook for subclasses to use on their first load.
     */
    public void firstInit() {
        // override to do something on the first load
    }

    /**
     * The message argument is not used. The change is posted with runOnUiThread so that background
     * Parse callbacks can call this method, and nothing happens when no loadingView has been
     * assigned.
     */
    public void showProgress(String message) {
        try {
            if (loadingView != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showProgress. cancelLiveQuery also calls it, so cancelling never leaves the loader
     * on screen.
     */
    public void hideProgress() {
        try {
            if (loadingView != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // *************************************************************************************************
    // *****     Actionbar      *****

    public void setupView() {
        // Runs on every resume, setting the listener again each time. The back button goes through
        // onBackPressed, so an open helpView is closed before the activity itself goes back.
        try {
            // set up actionbar things
            if (toolBarBackButton != null) {
                toolBarBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });

                // fix RTL support
                UIHelper.fixRTLSupportIfNeeded(this, toolBarBackButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the toolbar container inside the given view, installs its toolbar as the support
     * action bar, and then applies the title. If the container is missing, the exception is caught
     * and no action bar is set. backResId is not read.
     */
    public void initActionBar(View view, String title, int backResId) {
        try {
            toolbarContainer = view.findViewById(R.id.toolbar_container);

            // set up actionbar things
            setSupportActionBar(toolbarContainer.getToolbar());

            setupDefaultActionBar(title);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off the built-in title, logo and home affordances so that only the container's own
     * title view shows the text. That title is written only when the container exposes a title
     * view.
     */
    public void setupDefaultActionBar(String title) {
        try {

            if (getSupportActionBar() == null) {
                Log.d(TAG, "actionBar is NULL");
                return;
            } else {
                Log.d(TAG, "actionBar title - " + title);

                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayUseLogoEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);

                if (toolbarContainer.getToolBarTitle() != null) {
                    toolbarContainer.setToolBarTitle(title);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // *************************************************************************************************
    // *****     Session Cloud calls      *****

    public void getUpcomingNextSession() {
        // Only the first element of the cloud result is used. An empty or null list stores null,
        // and in both cases the setUpcomingNextSession hook runs afterwards. On a cloud error
        // neither the field nor the hook is touched.
        final String TAG_LOG = "getUpcomingNextSession";
        HashMap<String, String> params = new HashMap<>();

        //You can pass any data to cloud code inside this parameters object
        ParseCloud.callFunctionInBackground("getUpcomingNextSession", params, new FunctionCallback<ArrayList<ParseObject>>() {
            public void done(ArrayList<ParseObject> result, ParseException e) {
                try {
                    if (e == null) {
                        if (result == null || result.isEmpty()) {
                            Log.d(TAG, TAG_LOG + " is null");
                            nextSessionObject = null;
                        } else {
                            Log.d(TAG, TAG_LOG + " - " + result.size());
                            nextSessionObject = result.get(0);
                        }

                        setUpcomingNextSession();
                    } else {
                        //Something went Wrong
                        e.printStackTrace();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });

    }

    /**
     * Empty hook that runs after nextSessionObject has been refreshed.
     */
    public void setUpcomingNextSession() {

    }

    /**
     * Decides what the timer does for the next attended session. With no session, it stops the
     * timer. If the timer is already running for the same date, it only refreshes the data. If the
     * current time is inside the session window, it starts the session now. Otherwise it schedules
     * a runnable that checks the window again later. The window runs from one minute before the
     * session date to the date plus the thought's duration in minutes; for a session at minute 0
     * with a duration of 20, it covers minute -1 to minute 20.
     */
    public void setAttendedUpcomingNextSession(final ParseObject attendedNextSessionObject) {
        final String TAG_LOG = "setAttendedUpcomingNextSession";

        try {
            // remove previous runnable
            try {
                // The earlier wait is removed first, so a fresh fetch never leaves two checks
                // pending for different session objects.
                if (listenToAttendedNextSessionRunnable != null) {
                    ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stop is posted to the main looper because this method is called from a Parse
            // background callback.
            if (attendedNextSessionObject == null) {
                if (circleTimerView != null) {
                    // Create a new Handler
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            circleTimerView.stopTimer();
                        }
                    });
                }
                return;
            }

            // compareDates decides whether the running timer already targets this session's date.
            // When it does, the timer keeps running and only its data is updated, with false
            // passed as the second argument.
            if (circleTimerView != null && circleTimerView.isRunning() && DateTimeHelper.compareDates(attendedNextSessionObject.getDate("date"), circleTimerView.getTimerTargetDate())) {
                String TAG_LOG_ALTERNATIVE = "circleTimerView already opened";
                Log.d(TAG, TAG_LOG + " " + TAG_LOG_ALTERNATIVE);

                // update data if needed
                circleTimerView.setSessionData(attendedNextSessionObject, false);

            } else {
                Log.d(TAG, TAG_LOG);

                Log.d(TAG, TAG_LOG + ": " + attendedNextSessionObject.getObjectId());
                Log.d(TAG, TAG_LOG + ": " + attendedNextSessionObject.getDate("date"));
                // A session without a "thought" object throws here, and the outer catch ends the
                // method with nothing scheduled.
                Log.d(TAG, TAG_LOG + ": " + attendedNextSessionObject.getParseObject("thought").getInt("duration"));

                try {
                    if (DateTimeHelper.isDateBetweenDates(new Date(System.currentTimeMillis()),
                            DateTimeHelper.addMinutesToDateTime(attendedNextSessionObject.getDate("date"), -1),
                            DateTimeHelper.addMinutesToDateTime(attendedNextSessionObject.getDate("date"), attendedNextSessionObject.getParseObject("thought").getInt("duration")))) {

                        String TAG_LOG_ALTERNATIVE = "attendedNextSessionObject is in range";
                        Log.v(TAG, TAG_LOG_ALTERNATIVE);

                        // Already inside the window, so the session starts straight away and no
                        // delayed check is created.
                        onNewAttendedUpcomingNextSession(attendedNextSessionObject);

                        return;
                    }
                } catch (Exception e) {
                    // make sure we finish with success and continue...
                    e.printStackTrace();
                }


                try {
                    // The runnable keeps the session object it was created with. A later refresh
                    // through getAttendedUpcomingNextSession replaces it instead of updating it.
                    listenToAttendedNextSessionRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.v(TAG, "waitForSession" + " " + "run");
                                // Checks the window again at run time, because the delay is only
                                // an estimate of when the session opens.
                                if (DateTimeHelper.isDateBetweenDates(new Date(System.currentTimeMillis()),
                                        DateTimeHelper.addMinutesToDateTime(attendedNextSessionObject.getDate("date"), -1),
                                        DateTimeHelper.addMinutesToDateTime(attendedNextSessionObject.getDate("date"), attendedNextSessionObject.getParseObject("thought").getInt("duration")))) {

                                    String TAG_LOG_ALTERNATIVE = "attendedNextSessionObject is in range";
                                    Log.v(TAG, TAG_LOG_ALTERNATIVE);

                                    // time to shine..
                                    onNewAttendedUpcomingNextSession(attendedNextSessionObject);

                                    // remove runnable
                                    if (listenToAttendedNextSessionRunnable != null) {
                                        // On success the runnable removes itself so that it cannot
                                        // run a second time.
                                        ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
                                    }


                                } else {
                                    // session maybe rescheduled..
                                    if (attendedNextSessionObject != null && attendedNextSessionObject.getDate("date") != null && attendedNextSessionObject.getParseObject("thought").getInt("duration") > 0) {
                                        String TAG_LOG_ALTERNATIVE = "runTask again";
                                        Log.d(TAG, "waitForSession " + TAG_LOG_ALTERNATIVE);

                                        // The new delay is the gap that msDifference reports
                                        // between now and the session date, plus one second.
                                        long delayAgain = DateTimeHelper.msDifference(new Date(System.currentTimeMillis()), attendedNextSessionObject.getDate("date")) + 1000;

                                        ThreadPoolManager.getThreadPoolManager().runDelayedTask(listenToAttendedNextSessionRunnable, delayAgain);


                                        Log.d(TAG, "delayAgain for: " + delayAgain);
                                    }
                                }
                            } catch (Exception e) {
                                // make sure we finish with success and continue...
                                e.printStackTrace();

                                // remove runnable
                                if (listenToAttendedNextSessionRunnable != null) {
                                    // If anything throws, the wait is dropped completely rather
                                    // than retried.
                                    ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
                                }
                            }
                        }
                    };

                    // A first check is scheduled only when the session has a date and a positive
                    // duration. Without them nothing is scheduled, and the timer is left as it
                    // was.
                    if (attendedNextSessionObject != null && attendedNextSessionObject.getDate("date") != null && attendedNextSessionObject.getParseObject("thought").getInt("duration") > 0) {
                        String TAG_LOG_ALTERNATIVE = "runTask";
                        Log.d(TAG, "waitForSession " + TAG_LOG_ALTERNATIVE);

                        // The delay is the reported gap to the session date plus two seconds. For
                        // a gap of 600000 ms, the first check runs about 602000 ms later.
                        long delay = DateTimeHelper.msDifference(new Date(System.currentTimeMillis()), attendedNextSessionObject.getDate("date")) + 2000;

                        ThreadPoolManager.getThreadPoolManager().runDelayedTask(listenToAttendedNextSessionRunnable, delay);

                        Log.d(TAG, "delay for: " + delay);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a SessionActivity runs the timer in place. On the main thread it pauses any running
     * timer, shows the view, starts the timer for this session, calls the initChat hook and keeps
     * the screen on. Any other screen opens the specific session screen by object id. A
     * SessionActivity without a circleTimerView does nothing.
     */
    public void onNewAttendedUpcomingNextSession(final ParseObject attendedNextSessionObject) {
        final String TAG_LOG = "onNewAttendedUpcomingNextSession";
        Log.d(TAG, TAG_LOG + ": " + attendedNextSessionObject.getObjectId());

        // be on the safe side.. make sure the user is in session or session details page
        if (this instanceof SessionActivity) {
            if (circleTimerView != null) {
                // Create a new Handler
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        circleTimerView.pauseTimer();
                        circleTimerView.setVisibility(View.VISIBLE);
                        circleTimerView.startTimer(attendedNextSessionObject);

                        initChat(attendedNextSessionObject);

                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }
        } else {
            // take him to the session details page.. it should be very close to the session
            IntentHelper.goSpecificSessionActivity(this, attendedNextSessionObject.getObjectId());
        }
    }

    /**
     * Empty hook, called on the main thread when a session starts in place.
     */
    public void initChat(ParseObject attendedNextSessionObject) {
    }

    /**
     * Sends the current user's object id as "attenderId". The first result, or null when the list
     * is empty, goes to setAttendedUpcomingNextSession. On a cloud error the timer state is left
     * untouched.
     */
    public void getAttendedUpcomingNextSession() {
        final String TAG_LOG = "getAttendedUpcomingNextSession";
        HashMap<String, Object> params = new HashMap<>();
        params.put("attenderId", ParseUser.getCurrentUser().getObjectId());

        //You can pass any data to cloud code inside this parameters object
        ParseCloud.callFunctionInBackground("getAttendedUpcomingNextSession", params, new FunctionCallback<ArrayList<ParseObject>>() {
            public void done(ArrayList<ParseObject> result, ParseException e) {
                try {
                    if (e == null) {
                        ParseObject attendedNextSessionObject = null;
                        if (result == null || result.isEmpty()) {
                            Log.d(TAG, TAG_LOG + " is null");
                        } else {
                            Log.d(TAG, TAG_LOG + " - " + result.size());
                            attendedNextSessionObject = result.get(0);
                            Log.d(TAG, "attendedNextSessionObject" + " - " + attendedNextSessionObject.getObjectId());
                        }

                        setAttendedUpcomingNextSession(attendedNextSessionObject);
                    } else {
                        //Something went Wrong
                        e.printStackTrace();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        });

    }

    // *************************************************************************************************
    // *****     Live Query      *****

    // Setup parameters and pass to initLiveQuery
    public void prepareLiveQuery() {
        // this is the live Query for the session. It is replaced only while no client holds it,
        // so cancelLiveQuery unsubscribes the very query that was subscribed.
        if (parseLiveQueryClient == null) {
            listenedQuery = ParseQuery.getQuery("OMSession");
            // The cutoff is fixed at the moment the query is built, so sessions dated before that
            // moment are never matched even while the subscription stays open.
            listenedQuery.whereGreaterThanOrEqualTo("date", new Date(System.currentTimeMillis()));
        }
        // setup client
        initLiveQuery();
    }

    // Initialize the subscription
    public void initLiveQuery() {
        final String TAG_LOG = "initLiveQuery";
        // The pause flag is cleared before the null check, so the flag ends up false even when
        // there is no query to subscribe.
        pauseLiveQuery = false;

        // get out if listenedQuery is null..
        if (listenedQuery == null) {
            Log.d(TAG, "listenedQuery is null");
            return;
        }

        Log.d(TAG, "LiveQuery try new parseLiveQueryClient");
        // The client and its listener are created only once per client. Subscribing happens inside
        // onLiveQueryClientConnected, so it follows each connect that this listener is told about.
        if (parseLiveQueryClient == null) {
            parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient();

            parseLiveQueryClient.connectIfNeeded();
            parseLiveQueryClient.registerListener(new ParseLiveQueryClientCallbacks() {
                public void onLiveQueryClientConnected(final ParseLiveQueryClient parseLiveQueryClient) {
                    try {
                        String TAG_LOG = "onLiveQueryClientConnected";
                        Log.d(TAG, TAG_LOG);

                        // The field is replaced with the client given to the callback before
                        // subscribing, so cancelLiveQuery later unsubscribes on that client.
                        AdvancedActivity.this.parseLiveQueryClient = parseLiveQueryClient;
                        AdvancedActivity.this.parseLiveQueryClient.subscribe(listenedQuery).handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
                            public void onEvents(ParseQuery<ParseObject> query,
                                                 SubscriptionHandling.Event event,
                                                 ParseObject updatedSession) {
                                try {
                                    // While paused, events are dropped rather than queued, so
                                    // nothing is replayed when the query resumes.
                                    if (pauseLiveQuery) {
                                        String TAG_LOG = "LiveQuery is paused..";
                                        Log.d(TAG, TAG_LOG);
                                        return;
                                    }

                                    Log.d(TAG, "Session Updated" + " - " + updatedSession.getObjectId());

                                    // Debounce: each event cancels the pending update and
                                    // schedules it again for LIVE_BOUNCE_TIME_BEFORE_UI_UPDATE. If
                                    // remove and runDelayedTask work as their names say, events at
                                    // 0 s, 2 s and 5 s produce one update at 11 s.
                                    if (liveQueryBouncingTimerTask != null) {
                                        ThreadPoolManager.getThreadPool().remove(liveQueryBouncingTimerTask);
                                    }

                                    if (liveQueryBouncingTimerTask == null) {
                                        // The task is built once and keeps the session from the
                                        // event that created it. notifyNewDataFromServer ignores
                                        // that argument and fetches again.
                                        liveQueryBouncingTimerTask = new TimerTask() {
                                            @Override
                                            public void run() {
                                                // Checks the pause flag a second time at run time,
                                                // because a pause can arrive during the six-second
                                                // wait.
                                                if (pauseLiveQuery) {
                                                    String TAG_LOG = "LiveQuery is paused..";
                                                    Log.d(TAG, TAG_LOG);
                                                    return;
                                                }

                                                Log.d(TAG, "LiveQuery is not paused..");
                                                // The UI work is moved to the main thread because
                                                // the task runs on a pool thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyNewDataFromServer(updatedSession);
                                                    }
                                                });
                                            }
                                        };
                                    }

                                    ThreadPoolManager.getThreadPoolManager().runDelayedTask(liveQueryBouncingTimerTask, LIVE_BOUNCE_TIME_BEFORE_UI_UPDATE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The disconnect and error callbacks do nothing, so a dropped connection is not
                // retried from here.
                public void onLiveQueryClientDisconnected(ParseLiveQueryClient client, boolean userInitiated) {
                }

                public void onLiveQueryError(ParseLiveQueryClient client, LiveQueryException reason) {
                }

                public void onSocketError(ParseLiveQueryClient client, Throwable reason) {
                }
            });
        }

        // Also runs for a client that already exists, which reconnects it without registering a
        // second listener.
        parseLiveQueryClient.connectIfNeeded();
        Log.d(TAG, TAG_LOG);
    }

    // Cancel the subscription
    public void cancelLiveQuery() {
        try {
            hideProgress();

            if (listenedQuery != null) {
                Log.d(TAG, "cancelLiveQuery");

                pauseLiveQuery = true;

                //note that we are using .unsubscribe
                if (parseLiveQueryClient != null && listenedQuery != null) {
                    parseLiveQueryClient.unsubscribe(listenedQuery);
                }

                parseLiveQueryClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // use this method to pause subscription
    public void pauseSubscriptions() {
        Log.d(TAG, "pauseSubscriptions");
        // remove refresh
        try {
            ThreadPoolManager.getThreadPool().remove(refreshLiveRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // remove attended listeners
        try {
            if (listenToAttendedNextSessionRunnable != null) {
                ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        pauseLiveQuery = true;
    }

    // use this method to cancel subscription
    public void cancelSubscriptions() {
        Log.d(TAG, "cancelSubscriptions");
        // remove refresh
        try {
            ThreadPoolManager.getThreadPool().remove(refreshLiveRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // remove attended listeners
        try {
            if (listenToAttendedNextSessionRunnable != null) {
                ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelLiveQuery();
    }

    // ================================================================================================
    @Override
    public void continueLoad(int value) {
        String TAG_LOG = "continueLoad";
        Log.d(TAG, TAG_LOG + " - " + value);
    }

    /**
     * Empty hook for subclasses.
     */
    public void continueLoadData() {

    }

    /**
     * Empty implementation of the EventCallback message method.
     */
    @Override
    public void continueLoadMessage(int type, Object value) {

    }

    /**
     * Only shows the loader; the session argument is not read here.
     */
    public void manuallyRefreshData(final ParseObject updatedSession) {
        final String TAG_LOG = "manuallyRefreshData";
        Log.d(TAG, TAG_LOG);

        showProgress("");
    }

    /**
     * Synchronized so that concurrent callers share one handler and one task. new Handler() binds
     * to the calling thread's Looper, so the first call must come from a thread that has one. The
     * task resets isQueryOn to false after LIVE_BOUNCE_TIME_BEFORE_UI_UPDATE milliseconds.
     */
    public synchronized void queryBounce() {
        final String TAG_LOG = "queryBounce";
        Log.d(TAG, TAG_LOG);
        if (bouncingHandler == null)
            bouncingHandler = new Handler();
        if (bouncingTimerTask != null)
            bouncingHandler.removeCallbacks(bouncingTimerTask);
        if (bouncingTimerTask == null) {
            bouncingTimerTask = new TimerTask() {
                public void run() {
                    final String TAG_LOG = "queryBounce over";
                    Log.d(TAG, TAG_LOG);
                    isQueryOn = false;
                }
            };
        }
        // This is the only purpose of this method, to add the delay
        ThreadPoolManager.getThreadPoolManager().runDelayedTask(bouncingTimerTask, LIVE_BOUNCE_TIME_BEFORE_UI_UPDATE);
    }

    /**
     * Handles a debounced live update by fetching the attended session again, which can reschedule
     * or restart the timer. The argument is not used.
     */
    public void notifyNewDataFromServer(final ParseObject updatedSession) {
        final String TAG_LOG = "notifyNewDataFromServer";
        Log.d(TAG, TAG_LOG);

        getAttendedUpcomingNextSession();
    }

    /**
     * With no preferences object, it creates one with defaults, marks the terms as approved, saves
     * the user and then navigates; the save callback does not check e. With existing preferences,
     * it fetches them and then navigates whatever the fetch result.
     */
    public void createUserPreferencesAndLogin() {
        try {
            if (!ParseUser.getCurrentUser().containsKey("preferences") || ParseUser.getCurrentUser().getParseObject("preferences") == null) {
                String TAG_LOG = "createUserPreferencesAndLogin";
                Log.d(TAG, TAG_LOG);

                final ParseObject preferencesObject = new ParseObject("UserPreferences");

                preferencesObject.put("deviceType", "android");
                preferencesObject.put("messages_push", true);
                preferencesObject.put("in_miles", false);
                preferencesObject.put("appIdentifier", getApplicationContext().getPackageName());

                ParseUser.getCurrentUser().put("preferences", preferencesObject);
                ParseUser.getCurrentUser().put("approved_terms", true);
                ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // at this point object has been saved
                        goMainActivity();
                    }
                });
            } else {
                if (ParseUser.getCurrentUser().containsKey("preferences")) {
                    String TAG_LOG = "fetchUserPreferencesAndLogin";
                    Log.d(TAG, TAG_LOG);

                    ParseUser.getCurrentUser().getParseObject("preferences").fetchInBackground(new GetCallback<ParseObject>() {
                        public void done(ParseObject object, ParseException e) {
                            // preferences has been fetched . The "object" is "preferences" and can be fetched
                            goMainActivity();
                        }
                    });
                } else {
                    String TAG_LOG = "actualLogin";
                    Log.d(TAG, TAG_LOG);

                    goMainActivity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure "user_image_url" is not null by saving an empty string before navigating.
     * finish() removes this screen so that back does not return to it.
     */
    public void goMainActivity() {
        Log.i(TAG, "goMainActivity" + " - " + dataFromPush);
        try {
            if (ParseUser.getCurrentUser().getString("user_image_url") == null) {
                ParseUser.getCurrentUser().put("user_image_url", "");
                ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                    public void done(ParseException e) {
                        IntentHelper.openMainActivity(AdvancedActivity.this, dataFromPush);
                        finish();
                    }
                });
            } else {
                IntentHelper.openMainActivity(AdvancedActivity.this, dataFromPush);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text is lowercased here and again in the String overload; the second pass changes
     * nothing.
     */
    public String fixEmail(EditText emailET) {
        return fixEmail(emailET.getText().toString().toLowerCase());
    }

    public String fixEmail(String email) {
        email = email.toLowerCase();
        email = email.replaceAll(" ", "");
        // remove invalid chars
        email = DataHelper.removeNonPrintable(email);

        return email;
    }

    public String fixPassword(EditText passwordET) {
        return fixPassword(passwordET.getText().toString());
    }

    /**
     * Removes spaces and non-printable characters but keeps the letter case, so "My Pass" becomes
     * "MyPass".
     */
    public String fixPassword(String password) {

        // remove spaces from password..
        password = password.replaceAll(" ", "");

        // remove invalid chars
        password = DataHelper.removeNonPrintable(password);

        return password;
    }

    /**
     * Any earlier receiver is unregistered first, so repeated calls do not stack receivers.
     * Location provider changes are then sent to the callback that was passed in.
     */
    public void initGPSReceiver(EventCallback event) {
        try {
            final String TAG_LOG = "initGPSReceiver";
            Log.i(TAG, TAG_LOG);

            cancelGPSReceiver();

            gpsSwitchStateReceiver = new GpsSwitchDetector(event);
            IntentFilter gpsFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            registerReceiver(gpsSwitchStateReceiver, gpsFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is not cleared, so a second call unregisters an instance that is no longer
     * registered. Android's IllegalArgumentException in that case is swallowed here.
     */
    public void cancelGPSReceiver() {
        try {
            if (gpsSwitchStateReceiver != null) {
                unregisterReceiver(gpsSwitchStateReceiver);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Joins each frame's toString with no separator. A null or empty stack gives an empty string.
     */
    private static String buildStackTraceString(StackTraceElement[] stack) {
        StringBuilder buf = new StringBuilder();
        if (stack != null && stack.length > 0) {
            for (StackTraceElement element : stack) {
                buf.append(element.toString());
            }
        }
        return buf.toString();
    }


    // *****     Permissions      *****
    public boolean needRequestPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "Is Marshmallow? - true");
            int hasStoragePermission = ContextCompat.checkSelfPermission(AdvancedActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasLocationPermission = ContextCompat.checkSelfPermission(AdvancedActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

            if (hasLocationPermission == PackageManager.PERMISSION_GRANTED && hasStoragePermission == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Doesnt Need Permissions");
                return false;
            }
        } else {
            Log.d(TAG, "Is Marshmallow? - false");
            return false;
        }

        return true;
    }

    /**
     * Requests only the permissions that are still missing, under
     * Constants.REQUEST_MULTIPLE_PERMISSIONS. The user's answer arrives through the activity's
     * permission result callback.
     */
    public void requestPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "Is Marshmallow? - true");
            int hasStoragePermission = ContextCompat.checkSelfPermission(AdvancedActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasLocationPermission = ContextCompat.checkSelfPermission(AdvancedActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            List<String> permissions = new ArrayList<String>();

            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            ActivityCompat.requestPermissions(AdvancedActivity.this, permissions.toArray(new String[permissions.size()]), Constants.REQUEST_MULTIPLE_PERMISSIONS);
        } else {
            Log.d(TAG, "Is Marshmallow? - false");
        }
    }


    /**
     * A visible help overlay takes the first back press. Only the next press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (helpView != null && helpView.getVisibility() == View.VISIBLE) {
            helpView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Empty hook for subclasses to attach their click listeners.
     */
    public void setOnClicks() {

    }

}
