/*
 * A chat panel for one session object. initChat stores the session, fills the header from its
 * "thought" pointer and loads the session's attenders. Once they arrive, it fetches the messages
 * through the "getSessionMessages" cloud function and subscribes a LiveQuery on Message objects of
 * that session. Each live event refetches the list and flashes the collapsed header. Sending goes
 * through the "addMessage" cloud function and appends the confirmed message locally, with
 * pauseLiveQuery flags on this view and its AdvancedActivity raised for the round trip.
 * chatMessages, userList, the adapters and the live query fields are shared state that onDestroy
 * tears down.
 */
package com.pelvinix.onemind.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.AdvancedActivity;
import com.pelvinix.onemind.adapters.BaseChatMessagesAdapter;
import com.pelvinix.onemind.adapters.BaseSmallSimpleUserAdapter;
import com.pelvinix.onemind.helpers.IntentHelper;
import com.pelvinix.onemind.helpers.LocaleHelper;
import com.pelvinix.onemind.helpers.data.ArraysHelper;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.push.PushHelper;
import com.pelvinix.onemind.objects.ChatMessageObject;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.parse.livequery.LiveQueryException;
import com.parse.livequery.ParseLiveQueryClient;
import com.parse.livequery.ParseLiveQueryClientCallbacks;
import com.parse.livequery.SubscriptionHandling;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatView extends RelativeLayout {

    /**
     * Used as the log tag and also handed to BaseSmallSimpleUserAdapter as its last constructor
     * argument.
     */
    private static String TAG = ChatView.class.getName();

    public RecyclerView recyclerView;
    public LinearLayout session_details;
    public RecyclerView usersRecyclerView;
    /**
     * Replaced whenever getMessages builds a new adapter, set to an empty list when the server
     * returns nothing or fails, appended to by sendMessage, and nulled by onDestroy.
     */
    public ArrayList<ChatMessageObject> chatMessages;
    /**
     * Attenders of the session other than the current user; getMessages passes it to
     * ArraysHelper.getMessagesFromServer when converting server rows.
     */
    public ArrayList<ParseUser> userList;
    public ImageView submitButton;
    public EditText messageEditText;
    public BaseChatMessagesAdapter baseChatMessagesAdapter;
    /**
     * Non-null once initLiveQuery has subscribed; onSocketError sets it back to null so the next
     * initLiveQuery call builds a new client and subscription.
     */
    public ParseLiveQueryClient parseLiveQueryClient;
    /**
     * Message query filtered on this session, created in getMessages and reused for both subscribe
     * and unsubscribe.
     */
    public ParseQuery<ParseObject> listenedObjectQuery;
    public String jsonDataFromPush;
    /**
     * Raised by sendMessage and stopLiveQuery; lowered by initLiveQuery, onSocketError and a
     * failed send.
     */
    public boolean pauseLiveQuery;
    /**
     * Session object given to initChat; getMessages, initLiveQuery and sendMessage all depend on
     * it being set.
     */
    private ParseObject parentObject;

    public ChatView(Context context) {
        super(context);
        init();
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. Inflating view_chat into this layout is what lets the
     * following findViewById calls find the children, so it must come first. The app bar starts
     * collapsed without animation.
     */
    private void init() {
        inflate(getContext(), R.layout.view_chat, this);
        messageEditText = findViewById(R.id.chat_edit_outgoing);
        submitButton = findViewById(R.id.enter_outgoing);
        recyclerView = findViewById(R.id.chat_list_view);
        session_details = findViewById(R.id.session_details);
        usersRecyclerView = findViewById(R.id.attenders_recycler);
        AppBarLayout appBarLayout = findViewById(R.id.appbar_layout);
        appBarLayout.setExpanded(false,false);

        setOnClicks();

    }

    public void setOnClicks() {
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An anonymous Parse user is sent to the activity chosen by
                // IntentHelper.goRequiredActivity instead of posting.
                if (ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
                    IntentHelper.goRequiredActivity(getContext());
                } else {
                    String message = messageEditText.getText().toString();
                    // The field is cleared before the send starts; sendMessage puts the text back if
                    // the server call fails.
                    messageEditText.getText().clear();
                    sendMessage(message);
                }
            }
        });

        messageEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    submitButton.performClick();
                    return true;
                }
                // Other keys, and the enter key-up event, are left to the default handling.
                return false;
            }
        });
    }

    /**
     * Any exception, including one from the first log line before parentObject is assigned, is
     * only printed and stops the setup. Without a current user the session is stored but no
     * header, attenders or messages are loaded.
     */
    public void initChat(ParseObject object) {
        Log.d(TAG,"checkForPushData");
        try {
            Log.d(TAG,"Session in Chat - "+ LocaleHelper.getTitleByLocale(getContext(),(object.getParseObject("thought"))));
            parentObject = object;
            if (ParseUser.getCurrentUser() == null) {
                return;
            }
            setHeaderData(object);
            setAttenders(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the latest message from another user in the collapsed app bar
    private void initDummyMessage() {
        try {
            for (int i =  chatMessages.size()-1; i >= 0; i--) {
                if (chatMessages.get(i).getUserType() == ChatMessageObject.USER_TYPE.OTHER){
                    if ( chatMessages.get(i).getMessageText() != null ){
                        View actionBar = findViewById(R.id.appbar_dummy);
                        ((TextView) actionBar.findViewById(R.id.time_text)).setText(
                                chatMessages.get(i).getMessageTimeText()
                        );
                        ((TextView) actionBar.findViewById(R.id.reply_author)).setText(
                                (chatMessages.get(i).getMessageSender().getString("name") != null ? chatMessages.get(i).getMessageSender().getString("name") : chatMessages.get(i).getMessageSender().getUsername())+":"
                        );
                        ((TextView) actionBar.findViewById(R.id.message_text)).setText(
                                chatMessages.get(i).getMessageText()
                        );
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the session's "thought" pointer, and that pointer's "suggestor" user, to carry their
     * fields. A failure while reading the author is swallowed, so the creator text stays as it
     * was.
     */
    protected void setHeaderData(ParseObject sessionObject) {

        Log.d(TAG,"setHeaderData");
        ParseObject thoughtObject = sessionObject.getParseObject("thought");
        ParseUser authorObject = thoughtObject.getParseUser("suggestor");

        TextView titleView = findViewById(R.id.title);
        TextView creatorView = findViewById(R.id.creator);
        TextView addressView = findViewById(R.id.address);
        ImageView imageView = findViewById(R.id.img);

        titleView.setText(LocaleHelper.getTitleByLocale(getContext(), thoughtObject));

        try{
            // Falls back to the username when "name" is unset, e.g. a null name and username "u1"
            // show "u1".
            creatorView.setText((authorObject.getString("name") != null ?
                    authorObject.getString("name") :
                    authorObject.getUsername()));
        } catch (Exception e) {}

        addressView.setText(LocaleHelper.getDescriptionByLocale(getContext(), thoughtObject));

        try {
            Glide.with(getContext())
                    .load(thoughtObject.get("thought_image_url"))
                    .fitCenter()
                    .circleCrop()
                    .error(R.drawable.one_mind_icon_empty) //displays default mind if the image doesn't load
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets userList and asks the "attenders" relation for every member except the current user.
     * Messages and the live query are started only from the success callback, so a failed query
     * leaves the chat empty.
     */
    protected void setAttenders(ParseObject sessionObject) {
        Log.d(TAG,"setAttenders");
        userList = new ArrayList<>();

        if (sessionObject != null) {
            ParseRelation sessionAttendersRelation = sessionObject.getRelation("attenders");

            ParseQuery attendersQuery = sessionAttendersRelation.getQuery();
            attendersQuery.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());

                attendersQuery.findInBackground(new FindCallback<ParseUser>() {
                    public void done(List<ParseUser> userList_temp, ParseException e) {
                        try {
                            if (e == null) {

                                if (!userList_temp.isEmpty()) {

                                        // The helper's result replaces userList, colors are
                                        // assigned from Constants.colorsList, and the current user
                                        // is removed again before display.
                                        userList = ArraysHelper.createMessageAttendersArray(userList_temp, userList);
                                        ArraysHelper.createMessageUsersColors(Constants.colorsList, userList);
                                        if (userList.size() > 0) {
                                            ArraysHelper.removeUser(userList,ParseUser.getCurrentUser());
                                            try {
                                                // An equal count between the new list and the
                                                // current adapter is treated as unchanged, e.g. 3
                                                // and 3. The existing tile adapter is kept, and only
                                                // messages and the live query are refreshed.
                                                if (usersRecyclerView != null &&
                                                        usersRecyclerView.getAdapter() != null &&
                                                        userList.size() == usersRecyclerView.getAdapter().getItemCount()) {
                                                    Log.d(TAG,""+userList.size());
                                                    Log.d(TAG,""+usersRecyclerView.getAdapter().getItemCount());
                                                    Log.d(TAG,"attenders didnt change, return");
                                                    getMessages();
                                                    initLiveQuery();
                                                    return;
                                                }
                                            } catch (Exception exception) { exception.printStackTrace(); }

                                            // Any other count rebuilds the strip as a horizontal
                                            // row of small user tiles.
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                                            BaseSmallSimpleUserAdapter baseSmallSimpleUserAdapter = new BaseSmallSimpleUserAdapter(getContext(), userList, null, R.layout.item_user_tile_small, TAG);
                                            usersRecyclerView.setLayoutManager(layoutManager);
                                            usersRecyclerView.setAdapter(baseSmallSimpleUserAdapter);
                                            usersRecyclerView.setVisibility(VISIBLE);
                                        } else {
                                            // The strip is hidden when the filtered list ends up
                                            // empty.
                                            usersRecyclerView.setVisibility(GONE);
                                        }

                                } else {
                                    usersRecyclerView.setVisibility(GONE);
                                }
                                // getMessages has to run before initLiveQuery, because it creates
                                // listenedObjectQuery, which initLiveQuery subscribes.
                                getMessages();
                                initLiveQuery();
                            } else {
                                // On a query error neither messages nor the live query are
                                // started.
                                e.printStackTrace();
                            }
                        } catch (Exception exception) { exception.printStackTrace(); }
                    }
                });
        }
    }

    /**
     * Fetches the whole message list for parentObject in the background. On success it either
     * keeps the current adapter or replaces chatMessages and the adapter, then refreshes the app
     * bar preview. Without parentObject it only resets chatMessages to an empty list.
     */
    public void getMessages() {
        try {
            Log.d(TAG,"getMessages");
            if (parentObject != null) {
                Log.d(TAG,"parentObject: "+parentObject.getObjectId());
                // Built once; initLiveQuery subscribes it and stopLiveQuery unsubscribes the same
                // instance.
                if (listenedObjectQuery == null) {
                    listenedObjectQuery = ParseQuery.getQuery("Message");
                    listenedObjectQuery.whereEqualTo("session", parentObject);
                }

                HashMap<String, Object> parameters = new HashMap<String, Object>();
                // The cloud function is keyed by the session's objectId, not the object itself.
                parameters.put("sessionId", parentObject.getObjectId());
                ParseCloud.callFunctionInBackground("getSessionMessages", parameters, new FunctionCallback<ArrayList<ParseObject>>() {
                    public void done(ArrayList<ParseObject> parseObjectsList, ParseException e) {
                        Log.d(TAG,"getSessionMessages");
                        if (e == null) {
                            try {
                                if (parseObjectsList != null && !parseObjectsList.isEmpty()) {
                                    // Server rows are turned into ChatMessageObjects using
                                    // userList, so attenders loaded first are available here.
                                    ArrayList<ChatMessageObject> messagesFromServer = ArraysHelper.getMessagesFromServer(getContext(), parseObjectsList, userList);
                                    try {
                                        // An equal count between the server list and the adapter
                                        // counts as "no change". The early return skips
                                        // notification dismissal, the adapter rebuild and
                                        // initDummyMessage, and keeps the list the adapter holds.
                                        if (messagesFromServer != null &&
                                                !messagesFromServer.isEmpty() &&
                                                usersRecyclerView != null &&
                                                baseChatMessagesAdapter != null &&
                                                parseObjectsList.size() == baseChatMessagesAdapter.getItemCount()) {
                                            Log.d(TAG,""+messagesFromServer.size());
                                            Log.d(TAG,""+baseChatMessagesAdapter.getItemCount());
                                            Log.d(TAG,"messages didnt change, return");
                                            return;
                                        }
                                    } catch (Exception exception) { exception.printStackTrace(); }
                                    chatMessages = messagesFromServer;
                                    if (chatMessages != null && !chatMessages.isEmpty()) {
                                        Log.d(TAG,"Find Relevant Notifications To Dismiss");
                                        // Only a non-empty list dismisses status bar notifications
                                        // belonging to this session.
                                        PushHelper.removeStatusBarNotifications(getContext(), parentObject);
                                    }
                                    // A fresh adapter on every rebuild. stackFromEnd fills the
                                    // list from the bottom, so short chats sit against the input
                                    // field.
                                    baseChatMessagesAdapter = new BaseChatMessagesAdapter(chatMessages, getContext());
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                                    linearLayoutManager.setReverseLayout(false);
                                    linearLayoutManager.setStackFromEnd(true);
                                    recyclerView.setLayoutManager(linearLayoutManager);
                                    recyclerView.setAdapter(baseChatMessagesAdapter);
                                    scrollToBottom();
                                } else {
                                    // An empty or null result leaves the existing adapter and list
                                    // view untouched.
                                    Log.d(TAG,"chatMessages is empty");
                                    chatMessages = new ArrayList<>();
                                }
                                // Runs on both the filled and the empty path; on an empty list it
                                // finds nothing and leaves the header unchanged.
                                initDummyMessage();
                            } catch (Exception exception) { exception.printStackTrace();
                            }
                        } else {
                            // On a server error chatMessages is emptied, but the adapter on screen
                            // keeps whatever it showed.
                            e.printStackTrace();
                            Log.d(TAG,"chatMessages is empty");
                            chatMessages = new ArrayList<>();
                        }
                    } });
            } else {
                Log.d(TAG,"chatMessages is empty");
                chatMessages = new ArrayList<>();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Text that is empty or only whitespace is dropped. Expects initChat to have set parentObject,
     * whose objectId is sent with the text and the current user's objectId.
     */
    private void sendMessage(String messageText) {
        if ( messageText == null || messageText.trim().length() == 0) { return; }
        final ChatMessageObject chatMessageObject = new ChatMessageObject();
        // Starts as SENT and is only added to chatMessages once the server returns the new object,
        // at which point it becomes DELIVERED with the server's objectId.
        chatMessageObject.setMessageStatus(ChatMessageObject.Status.SENT);
        chatMessageObject.setMessageText(messageText);
        chatMessageObject.setUserType(ChatMessageObject.USER_TYPE.CURRNET);

        // Time of day in 24-hour form, e.g. a send at 2:05 pm shows "14:05", using the device's
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String timeText = sdf.format(new Date().getTime());

        chatMessageObject.setMessageTimeText(timeText);

        // Pauses both this view's flag and the activity's before the round trip. The activity flag
        // is cleared 5 s after confirmation, or at once on a failure.
        pauseLiveQuery = true;
        scanForActivity(getContext()).pauseLiveQuery = true;

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("sessionId", parentObject.getObjectId());
        parameters.put("text", chatMessageObject.getMessageText());
        parameters.put("user", ParseUser.getCurrentUser().getObjectId());

        ParseCloud.callFunctionInBackground("addMessage", parameters, new FunctionCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                Log.d(TAG,"addMessage");
                if (e == null) {
                    if (object != null) {
                        try {
                            // chatMessages can still be null if no getMessages callback has run
                            // yet.
                            if (chatMessages == null) {
                                Log.d(TAG,"chatMessages is empty");
                                chatMessages = new ArrayList<>();
                            }
                            chatMessages.add(chatMessageObject);
                            Log.d(TAG,"sendMessage " + chatMessageObject.getMessageText());
                            chatMessageObject.setMessageId(object.getObjectId());
                            chatMessageObject.setMessageStatus(ChatMessageObject.Status.DELIVERED);
                            // scrollToBottom notifies the adapter and moves to the last row. If no
                            // adapter exists yet, it calls getMessages instead, which builds one
                            // from the server.
                            scrollToBottom();
                            // Lowers this view's flag at once and subscribes only if no live
                            // client exists; the activity's flag is lowered 5000 ms later.
                            initLiveQuery();
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG,"sendMessage finished - make session live again");
                                    scanForActivity(getContext()).pauseLiveQuery = false;
                                }
                            }, 5000L);
                        } catch (Exception exception) { exception.printStackTrace();
                        }
                    }
                } else {
                    e.printStackTrace();
                    // The unsent text goes back into the field, and both flags are cleared again.
                    messageEditText.setText(chatMessageObject.getMessageText());
                    Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    pauseLiveQuery = false;
                    scanForActivity(getContext()).pauseLiveQuery = false;
                }
            } });
    }

    /**
     * With an adapter, the last index is count - 1, e.g. 12 messages jump to position 11 and then
     * smooth-scroll there. With no adapter but a non-null list, it loads from the server, and
     * getMessages calls back here after building the adapter. With both null, nothing happens.
     */
    protected void scrollToBottom() {
        try {
            if (baseChatMessagesAdapter != null) {
                baseChatMessagesAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(baseChatMessagesAdapter.getItemCount() - 1);
                recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView,null,baseChatMessagesAdapter.getItemCount() - 1);
            } else if (chatMessages != null) {
                getMessages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void animateHeader() {
        // Posting queues the work on the view's UI thread, so the method can be called from the
        // LiveQuery callback.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    View headerTextContainer = findViewById(R.id.appbar_dummy);
                    // Fades from 0.25 to full opacity over 350 ms after a 100 ms offset, then
                    // repeats 5 more times in alternating direction, six passes in all.
                    Animation fadeInAnimation = new AlphaAnimation(0.25f, 1f);
                    fadeInAnimation.setDuration(350L);
                    fadeInAnimation.setStartOffset(100L);
                    fadeInAnimation.setRepeatMode(Animation.REVERSE);
                    fadeInAnimation.setRepeatCount(5);
                    headerTextContainer.startAnimation(fadeInAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

// LiveQuery

    protected void initLiveQuery() {
        // Lowered before the guards, so even the early-return paths clear this view's pause flag.
        pauseLiveQuery = false;
        // Only one client and subscription per view; repeat calls return here until onSocketError
        // or a new view resets the field.
        if (parseLiveQueryClient != null && parentObject != null) {
            Log.d(TAG,"parseLiveQueryClient already active and we have parentObject");
            return;
        }
        if (parentObject == null) {
            Log.d(TAG,"We don't have parentObject");
            return;
        }

        Log.d(TAG,"initLiveQuery");
        this.parseLiveQueryClient = ParseLiveQueryClient.Factory.getClient();
        // Subscribes the instance built in getMessages; it is null if getMessages has not run with
        // a parentObject.
        SubscriptionHandling<ParseObject> subscriptionHandling = this.parseLiveQueryClient.subscribe(this.listenedObjectQuery);
        // Every event type triggers a full refetch. Because getMessages compares counts, an event
        // that leaves the count unchanged does not rebuild the list.
        subscriptionHandling.handleEvents(new SubscriptionHandling.HandleEventsCallback<ParseObject>() {
            @Override
            public void onEvents(ParseQuery<ParseObject> query,
                                 SubscriptionHandling.Event event,
                                 final ParseObject parentObjectChanged) {
                try {
                    Log.d(TAG,"parentObjectChanged - "+ parentObjectChanged.getObjectId());
                    animateHeader();
                    getMessages();
                } catch (Exception e) {
                        e.printStackTrace();
                }
            }
        });

        this.parseLiveQueryClient.registerListener(new ParseLiveQueryClientCallbacks() {
            public void onLiveQueryClientConnected(ParseLiveQueryClient client) { }
            public void onLiveQueryClientDisconnected(ParseLiveQueryClient client, boolean userInitiated) { }
            // Dropping the client here lets the next initLiveQuery call create a fresh client and
            // subscription.
            public void onSocketError(ParseLiveQueryClient client, Throwable reconnectError) { Log.d(TAG,"onSocketError"); parseLiveQueryClient = null; pauseLiveQuery = false;}
            public void onLiveQueryError(ParseLiveQueryClient client, LiveQueryException reason) { }
        });
    }

    /**
     * Unsubscribes the same query instance that was subscribed. The client field stays set, so a
     * later initLiveQuery call returns at its guard instead of subscribing again.
     */
    protected void stopLiveQuery() {
        Log.d(TAG,"stopLiveQuery");
        pauseLiveQuery = true;
        if (parseLiveQueryClient != null && listenedObjectQuery != null) {
            parseLiveQueryClient.unsubscribe(listenedObjectQuery);
        }
    }

    /**
     * After this, getMessages takes the no-parentObject path, while sendMessage still needs
     * parentObject and must not be called.
     */
    public void onDestroy() {
        stopLiveQuery();

        chatMessages = null;
        userList = null;
        parentObject = null;
    }

    /**
     * Follows the ContextWrapper chain down to the first Activity. That Activity must be an
     * AdvancedActivity, or the cast throws ClassCastException. Returns null when the chain holds
     * no Activity.
     */
    private AdvancedActivity scanForActivity(Context context) {
        if (context == null) return null;
        else if (context instanceof Activity) return (AdvancedActivity) context;
        else if (context instanceof ContextWrapper) return scanForActivity(((ContextWrapper)context).getBaseContext());
        return null;
    }
}
