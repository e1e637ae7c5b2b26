/*
 * Shows one session as a countdown card. It fills its inflated layout from a session object and
 * its linked thought. It then either counts down the thought's duration in a circular timer or,
 * before the session window, shows a not started state and polls with a delayed task on
 * ThreadPoolManager until the window opens. startTimer, waitForSession and waitingTimer hand off
 * to one another. Each start, wait, pause or stop first removes the task held in
 * listenToAttendedNextSessionRunnable, so only one check stays queued. Audio goes through the
 * static Constants.mediaPlayer shared by all instances, driven by the music switch and the timer
 * state, and leaving runs stopTimer before pressing back on a hosting SessionActivity.
 */
package com.pelvinix.onemind.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.AdvancedActivity;
import com.pelvinix.onemind.activities.SessionActivity;
import com.pelvinix.onemind.helpers.LocaleHelper;
import com.pelvinix.onemind.helpers.ThreadPoolManager;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.dates.DateTimeHelper;
import com.pelvinix.onemind.helpers.ui.UIHelper;
import com.bumptech.glide.Glide;
import com.parse.FindCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import ticker.views.com.ticker.widgets.circular.timer.callbacks.CircularViewCallback;
import ticker.views.com.ticker.widgets.circular.timer.view.CircularView;

public class CircleTimerView extends RelativeLayout {
    private static String TAG = CircleTimerView.class.getCanonicalName();
    private TextView title;
    private ImageView map;
    private TextView description;
    private ImageView help;
    private MeditationView meditationView;
    private ImageView image;
    public CircularView timer;
    private TextView attendedSessionDescription;
    private ActionButton actionButton;
    private SwitchCompat music;
    /**
     * Set by the dialog constructor and dismissed in stopTimer when non-null.
     */
    public LovelyCustomDialog lovelyCustomDialog;
    /**
     * The session being shown; most methods return early or fall into their catch when it is null,
     * and setSessionData never changes it.
     */
    private ParseObject thisSession;
    /**
     * True from startTimer until pauseTimer or stopTimer, even when startTimer only hands off to
     * waiting; restoreSound reads it to decide whether a missing player may be recreated.
     */
    private boolean isRunning;

    public CircleTimerView(Context context) {
        super(context);
        init();
    }

    /**
     * Used when the card lives in a dialog: the dialog is kept so stopTimer can dismiss it, and
     * the timer starts at once from the given session.
     */
    public CircleTimerView(Context context, LovelyCustomDialog lovelyCustomDialog, ParseObject thisSession) {
        super(context);
        this.lovelyCustomDialog = lovelyCustomDialog;
        this.thisSession = thisSession;

        init();
        startTimer();
    }

    public CircleTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this view and wires the listeners; the action button starts as
     * unjoin and is switched to a plain hide by makeFinishButton.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_circle_timer, this);

        title = findViewById(R.id.title);
        map = findViewById(R.id.map);
        help = findViewById(R.id.help);
        meditationView = findViewById(R.id.meditation);
        description = findViewById(R.id.description);
        image = findViewById(R.id.image);
        timer = findViewById(R.id.timer);
        attendedSessionDescription = findViewById(R.id.attended_session_description);
        actionButton = findViewById(R.id.action_button);
        music = findViewById(R.id.music);

        description.setMovementMethod(new ScrollingMovementMethod());

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unjoinSession();
            }
        });

        map.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AdvancedActivity activity = scanForActivity(getContext());

                    // The cast assumes the host is a SessionActivity; any other host, or a null
                    // from scanForActivity, throws into the catch and the map stays as it was.
                    if (((SessionActivity) activity).sessionMapView != null) {
                        if (((SessionActivity) activity).sessionMapView.getVisibility() == View.GONE) {
                            ((SessionActivity) activity).sessionMapView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help icon doubles as a close icon while the meditation panel is open.
                if (meditationView.getVisibility() == View.VISIBLE) {
                    help.setImageResource(R.drawable.help);
                    meditationView.setVisibility(View.GONE);
                } else {
                    help.setImageResource(R.drawable.close);
                    meditationView.setVisibility(View.VISIBLE);
                }
            }
        });

        music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch only changes volume or recreates playback; muting keeps the player
                // and its position.
                if (isChecked) {
                    restoreSound();
                } else {
                    muteSound();
                }
            }
        });
    }

    /**
     * Sends the session's object id to the cloud function leaveSession without waiting for its
     * result, then silences and leaves. With no session the id lookup throws, so nothing is sent
     * and the screen stays.
     */
    private void unjoinSession() {
        try {
            Log.d(TAG, "unjoin and exit session: " + thisSession.getObjectId());

            HashMap<String, Object> params = new HashMap<>();
            params.put("sessionObjectId", thisSession.getObjectId());

            ParseCloud.callFunctionInBackground("leaveSession", params);

            stopSound();

            hide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tears everything down through stopTimer, then presses back only when the host is a
     * SessionActivity.
     */
    public void hide() {
        try {
            stopTimer();

            if (scanForActivity(getContext()) instanceof SessionActivity) {
                scanForActivity(getContext()).onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches the card to its finished state: the timer fades, the timer and the action button
     * both read finish, and the button is rebound to leave without calling leaveSession. The
     * attender count fills in later from a background query.
     */
    private void makeFinishButton() {
        try {
            ParseRelation<?> parseRelation = thisSession.getRelation("attenders");
            ParseQuery<ParseUser> query = (ParseQuery<ParseUser>) parseRelation.getQuery();

            query.findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> objects, ParseException e) {
                    if (e == null) {
                        try {
                            // The count is one less than the relation size but never below zero: 5
                            // attenders show 4, and an empty relation shows 0.
                            attendedSessionDescription.setText(getContext().getString(R.string.attended_session_description_end).replace(
                                    "attenders_count", "" + (objects.size() > 0 ? objects.size() - 1 : objects.size())
                                  )
                            );

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        e.printStackTrace();
                    }
                }
            });

            timer.setAlpha(0.75F);
            timer.setAlpha(0.75F);

            timer.setText(getContext().getString(R.string.finish));

            actionButton.setText(getContext().getString(R.string.finish));

            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the session, then runs the regular start path.
     */
    public synchronized void startTimer(ParseObject session) {
        thisSession = session;

        startTimer();
    }

    /**
     * Cancels any running countdown and queued wait check, then redraws the UI with force so the
     * data always refreshes. It hands off to waitForSession when
     * DateTimeHelper.isDateAfterDate(now, start) holds, and otherwise counts down.
     */
    public synchronized void startTimer() {
        try {
            if (thisSession == null) {
                return;
            }

            isRunning = true;

            try {
                timer.stopTimer();

                if (listenToAttendedNextSessionRunnable != null) {
                    ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            setSessionData(thisSession, true);

            if (DateTimeHelper.isDateAfterDate(new Date(System.currentTimeMillis()), thisSession.getDate("date"))) {
                Log.d(TAG, "wait for session: " + thisSession.getObjectId());

                waitForSession();
            } else {
                Log.d(TAG, "start session: " + thisSession.getObjectId());

                Log.d(TAG, "try start timer: " + thisSession.getObjectId());

                // The end is the start plus the thought's duration in minutes, and by default the
                // count is the whole span: a 20-minute thought gives 1200 s.
                Date endDate = DateTimeHelper.addMinutesToDateTime(thisSession.getDate("date"), thisSession.getParseObject("thought").getInt("duration"));

                long timeDiffInSec = (endDate.getTime() - thisSession.getDate("date").getTime()) / 1000;

                // When isDateAfterDate(start, now + 2 s) holds, the count becomes end minus now
                // instead: 5 minutes into that 20-minute thought it is 900 s.
                if (DateTimeHelper.isDateAfterDate(thisSession.getDate("date"), new Date(System.currentTimeMillis() + 2000))) {
                    timeDiffInSec = (endDate.getTime() - new Date(System.currentTimeMillis()).getTime()) / 1000;
                }

                Log.d(TAG, "start timer for: " + timeDiffInSec);
                Log.d(TAG, "start timer for: " + timeDiffInSec);

                // A negative remainder means the end is already past, and hide() stops the timer
                // and leaves; nothing is started.
                if (timeDiffInSec < 0) {
                    hide();
                    return;
                }

                // The button is rebound here because makeFinishButton may have switched it to hide
                // during an earlier run.
                actionButton.setText(getContext().getString(R.string.unjoin));

                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unjoinSession();
                    }
                });

                CircularView.OptionsBuilder builder = new CircularView.OptionsBuilder().shouldDisplayText(true).setCounterInSeconds(timeDiffInSec).setCircularViewCallback(
                        new CircularViewCallback() {
                            @Override
                            public void onTimerFinish() {
                                try {
                                    stopSound();

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                UIHelper.showSpecialToast(getContext(), "Session is Over!");

                                                makeFinishButton();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onTimerCancelled() {

                            }
                        }
                );

                timer.setOptions(builder);
                timer.startTimer();

                // Checking the switch fires its listener only if it was unchecked, which goes
                // through restoreSound and may start the player since isRunning is true; makeSound
                // then returns early while playback is on, so the clip starts once either way.
                music.setChecked(true);
                Log.d(TAG, "try makeSound");
                makeSound();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws title, description, image and attender count from the given session without storing
     * it. Without force, nothing is redrawn when DateTimeHelper.compareDates is true for the
     * creation dates of the stored and incoming sessions.
     */
    public void setSessionData(ParseObject session, boolean force) {
        if (!force && thisSession != null && DateTimeHelper.compareDates(thisSession.getCreatedAt(), session.getCreatedAt())) {
            return;
        }

        Log.d(TAG, "Session updated so update ui data");

        ParseObject thought = session.getParseObject("thought");

        title.setText(LocaleHelper.getTitleByLocale(getContext(), thought));
        description.setText(LocaleHelper.getDescriptionByLocale(getContext(), thought));

        try {
            // Load errors show the placeholder, and exceptions from Glide itself are ignored so
            // the text still shows.
            Glide.with(getContext())
                    .load(thought.getString("thought_image_url"))
                    .transform(new CropCircleTransformation())
                    .error(R.drawable.place_holder)
                    .into(image);
        } catch (Exception ex) {
        }

        ParseRelation<?> parseRelation = session.getRelation("attenders");
        ParseQuery<ParseUser> query = (ParseQuery<ParseUser>) parseRelation.getQuery();

        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if (e == null) {
                    try {
                        // Once attenders arrive the help panel is closed and its icon reset; the
                        // count is the relation size minus one, so 4 attenders show 3.
                        meditationView.setVisibility(View.GONE);
                        help.setImageResource(R.drawable.help);

                        attendedSessionDescription.setText(getContext().getString(R.string.attended_session_description).replace(
                                "attenders_count", objects.size() - 1 + ""
                            )
                        );
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * If now already lies between start and start plus duration, it goes straight to startTimer.
     * Otherwise it shows the waiting state and schedules a check that requeues itself until the
     * window opens.
     */
    public void waitForSession() {
        try {
            if (thisSession == null) {
                return;
            }

            // Removing the old task first keeps at most one check queued from this view.
            try {
                if (listenToAttendedNextSessionRunnable != null) {
                    ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (DateTimeHelper.isDateBetweenDates(new Date(System.currentTimeMillis()),
                    thisSession.getDate("date"),
                    DateTimeHelper.addMinutesToDateTime(
                            thisSession.getDate("date"),
                            thisSession.getParseObject("thought").getInt("duration")
                    )
            )) {
                Log.d(TAG, "thisSession is in range");
                startTimer();
            } else {
                // The task reads listenToAttendedNextSessionRunnable to remove or requeue itself,
                // so the field must hold it before it is scheduled.
                listenToAttendedNextSessionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "waitForSession run");

                        try {
                            if (DateTimeHelper.isDateBetweenDates(new Date(System.currentTimeMillis()),
                                            thisSession.getDate("date"),
                                            DateTimeHelper.addMinutesToDateTime(
                                                    thisSession.getDate("date"),
                                                    thisSession.getParseObject("thought").getInt("duration")
                                            )
                            )) {
                                Log.d(TAG, "thisSession is in range");

                                // startTimer touches views, so it is posted to the main looper
                                // rather than run on the pool thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startTimer();
                                    }
                                });

                                ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
                            } else {
                                Log.d(TAG, "thisSession is NOT in range");

                                if (thisSession != null && thisSession.getDate("date") != null) {

                                    // Each later check is queued msDifference(now, start) plus
                                    // 1000 ms ahead; a session with no date, or a duration of zero
                                    // or less, is not requeued and the wait ends.
                                    if (thisSession.getParseObject("thought").getInt("duration") > 0) {
                                        Log.d(TAG, "waitForSession runTask");

                                        long delay = DateTimeHelper.msDifference(new Date(System.currentTimeMillis()), thisSession.getDate("date")) + 1000;

                                        ThreadPoolManager.getThreadPoolManager().runDelayedTask(listenToAttendedNextSessionRunnable, delay);

                                        Log.d(TAG, "delayAgain for: " + delay);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any failure in a check removes the task from the pool, ending the
                            // wait.
                            ex.printStackTrace();

                            if (listenToAttendedNextSessionRunnable != null) {
                                ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
                            }
                        }
                    }
                };

                // The first check is queued only for a dated session with a positive duration;
                // otherwise neither the waiting display nor any check is set up.
                if (thisSession != null && thisSession.getDate("date") != null) {
                    if (this.thisSession.getParseObject("thought").getInt("duration") > 0) {
                        Log.d(TAG, "waitForSession runTask");

                        waitingTimer();

                        // The first delay adds 2000 ms: if msDifference gives 30000 ms, the check
                        // runs after 32000 ms.
                        long delay = DateTimeHelper.msDifference(new Date(System.currentTimeMillis()), thisSession.getDate("date")) + 2000;

                        ThreadPoolManager.getThreadPoolManager().runDelayedTask(listenToAttendedNextSessionRunnable, delay);

                        Log.d(TAG, "delay for: " + delay);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the pre-start state: the attender count, a not started label and no sound. The seconds
     * until start are computed only for the log.
     */
    public synchronized void waitingTimer() {
        try {
            if (thisSession == null) {
                return;
            }

            Log.d(TAG, "try wait timer: " + thisSession.getObjectId());

            long timeDiffInSec = (thisSession.getDate("date").getTime() - new Date(System.currentTimeMillis()).getTime()) / 1000;

            Log.d(TAG, "wait timer for: " + timeDiffInSec);

            ParseRelation<?> parseRelation = thisSession.getRelation("attenders");
            ParseQuery<ParseUser> query = (ParseQuery<ParseUser>) parseRelation.getQuery();

            query.findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> objects, ParseException e) {
                    if (e == null) {
                        try {
                            attendedSessionDescription.setText(getContext().getString(R.string.attended_session_description).replace(
                                    "attenders_count", objects.size() - 1 + ""
                                )
                            );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        e.printStackTrace();
                    }
                }
            });

            timer.setText(getContext().getString(R.string.not_started));

            // Unchecking mutes through the listener if the switch was on, and stopSound then
            // releases the player so nothing plays while waiting.
            music.setChecked(false);
            stopSound();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the countdown and cancels the queued wait check, but leaves the sound, the dialog, the
     * screen flag and the visibility as they are.
     */
    public synchronized void pauseTimer() {
        try {
            timer.stopTimer();

            isRunning = false;

            try {
                if (listenToAttendedNextSessionRunnable != null) {
                    ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Full teardown used by hide: the countdown, the sound and the queued check are stopped, the
     * dialog is dismissed and the host window's keep-screen-on flag is cleared. The view itself is
     * hidden last.
     */
    public synchronized void stopTimer() {
        try {
            timer.stopTimer();

            stopSound();

            isRunning = false;

            try {
                if (listenToAttendedNextSessionRunnable != null) {
                    ThreadPoolManager.getThreadPool().remove(listenToAttendedNextSessionRunnable);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (lovelyCustomDialog != null) {
                lovelyCustomDialog.dismiss();
            }

            scanForActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays the meditation clip through the static Constants.mediaPlayer shared by every instance.
     * It returns while that player is playing, creates one when none exists and starts it
     * otherwise.
     */
    public synchronized void makeSound() {
        Log.d(TAG, "makeSound");

        try {
            if (Constants.mediaPlayer != null && Constants.mediaPlayer.isPlaying()) {
                return;
            }

            if (Constants.mediaPlayer == null) {
                Constants.mediaPlayer = MediaPlayer.create(getContext(), R.raw.om_meditation_small);

                // The player releases itself when playback completes, and is forgotten so that
                // makeSound creates a new one.
                Constants.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            try {
                                mp.release();
                                Constants.mediaPlayer = null;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }

            if (Constants.mediaPlayer != null && !Constants.mediaPlayer.isPlaying()) {
                Constants.mediaPlayer.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases rather than pauses, so a later makeSound starts the clip from the beginning.
     */
    public synchronized void stopSound() {
        Log.d(TAG, "stopSound");

        try {
            if (Constants.mediaPlayer != null) {
                Constants.mediaPlayer.release();
                // A released player can't be reused, so makeSound has to create a new one
                Constants.mediaPlayer = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Zero volume keeps the player running, so restoreSound can bring audio back at the current
     * position.
     */
    public synchronized void muteSound() {
        Log.d(TAG, "muteSound");

        try {
            if (Constants.mediaPlayer != null) {
                Constants.mediaPlayer.setVolume(0, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With a player it restores full volume; with none, playback is recreated only while the timer
     * runs, so turning the switch on during the wait stays silent.
     */
    public synchronized void restoreSound() {
        Log.d(TAG, "restoreSound");

        try {
            if (Constants.mediaPlayer != null) {
                Constants.mediaPlayer.setVolume(1, 1);
            } else {
                if (isRunning()) {
                    makeSound();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns the session start, or the current moment when no session is set.
     */
    public Date getTimerTargetDate() {
        return thisSession != null ? thisSession.getDate("date") : new Date(System.currentTimeMillis());
    }

    /**
     * Walks down the ContextWrapper chain until an Activity turns up and casts it to
     * AdvancedActivity, which throws ClassCastException for any other activity type. It returns
     * null if the chain ends without one.
     */
    private AdvancedActivity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof SessionActivity)
            return (AdvancedActivity) context;
        else if (context instanceof Activity)
            return (AdvancedActivity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }

    /**
     * The one pending wait check; startTimer, waitForSession, pauseTimer and stopTimer each remove
     * it from ThreadPoolManager's pool before going on.
     */
    public Runnable listenToAttendedNextSessionRunnable;
}
