/*
 * Robolectric tests for the chat view on the session screen, run against a backend that
 * TestSupport reaches over REST. Static helpers build server state directly: a user joins a
 * session's attenders, or a message is posted as a user. They also open SessionActivity with the
 * session id; CircleTimerViewTest reuses these helpers. Each test signs users up, makes one
 * current with ParseUser.become, opens the screen and then polls with TestSupport.waitFor until
 * asynchronous loads and live updates arrive. shown lays a list out at a fixed size so its rows
 * exist, then collects their visible texts for comparison.
 */
package com.pelvinix.onemind.views;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.activities.RequiredActivity;
import com.pelvinix.onemind.activities.SessionActivity;
import com.pelvinix.onemind.objects.ChatMessageObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatViewTest {

    /** Opens the session screen of sessionId as the current user. */
    public static SessionActivity openSession(String sessionId) throws Exception {
        // get() hands back the activity after setup has already run it through create, start and
        // resume.
        return sessionScreen(sessionId).get();
    }

    /**
     * Returns the controller rather than the activity so a test can later drive pause, stop and
     * destroy itself.
     */
    static ActivityController<SessionActivity> sessionScreen(String sessionId) throws Exception {
        // The session id is wrapped in a JSON string under object_id and put in the json_from_push
        // extra, which is how SessionActivity receives the session here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)
                .putExtra("json_from_push", new JSONObject().put("object_id", sessionId).toString());
        return Robolectric.buildActivity(SessionActivity.class, intent).setup();
    }

    public static void attend(String sessionId, String userId) throws Exception {
        // Adds userId to the session's attenders relation with a Parse AddRelation operation in a
        // REST PUT, so no app code takes part; members already in the relation stay.
        TestSupport.rest("PUT", "classes/OMSession/" + sessionId, new JSONObject().put("attenders", new JSONObject()
                .put("__op", "AddRelation").put("objects", new org.json.JSONArray().put(TestSupport.pointer("_User", userId)))), null);
    }

    public static void say(JSONObject user, String sessionId, String text) throws Exception {
        // Creates a Message row pointing at the session and the user, as if that user had sent it.
        // It is used both before the screen opens (initial load) and while it is open (live
        // delivery).
        TestSupport.rest("POST", "classes/Message", new JSONObject().put("session", TestSupport.pointer("OMSession", sessionId))
                .put("text", text).put("user", TestSupport.pointer("_User", user.getString("objectId"))), null);
    }

    /** The texts a list shows once laid out on a phone-sized screen. */
    static List<String> shown(RecyclerView list) {
        // Without a measure and layout pass a RecyclerView creates no child views, so collect
        // would find nothing; 1080 by 1920 exactly stands in for a phone screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    /**
     * Depth-first walk in child order, so texts come out in on-screen view order; a TextView with
     * text is recorded, and empty TextViews are skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void showsMessagesAndAttendersSendsLinesAndReceivesLiveOnesUntilClosed() throws Exception {
        JSONObject me = TestSupport.signUp("Me", 0);
        JSONObject other = TestSupport.signUp("Other", 0);
        // The other user is passed to createSession, and both users are then added as attenders
        // before the current user is set.
        String session = TestSupport.createSession("Chat " + System.nanoTime(), true, 60, other.getString("objectId")).getString("objectId");
        attend(session, me.getString("objectId"));
        attend(session, other.getString("objectId"));
        say(other, session, "hello from other");
        ParseUser.become(me.getString("sessionToken"));

        ActivityController<SessionActivity> screen = sessionScreen(session);
        ChatView chat = screen.get().findViewById(R.id.chat);
        // The wait covers both the adapter being attached and the single message posted by the
        // other user being loaded.
        TestSupport.waitFor("the first message", () -> chat.recyclerView.getAdapter() != null && chat.recyclerView.getAdapter().getItemCount() == 1);
        assertEquals(1, chat.usersRecyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, chat.usersRecyclerView.getVisibility());
        assertEquals(ChatMessageObject.USER_TYPE.OTHER, chat.chatMessages.get(0).getUserType());
        // Only the first two texts are compared, the sender's name followed by the message text.
        assertEquals("[Other, hello from other]", shown(chat.recyclerView).subList(0, 2).toString());
        assertEquals("[Other]", shown(chat.usersRecyclerView).toString());

        chat.messageEditText.setText("my line");
        chat.submitButton.performClick();
        // A sent line appears in chatMessages at index 1, and the wait holds until its status
        // turns DELIVERED.
        TestSupport.waitFor("my line delivered", () -> chat.chatMessages.size() == 2
                && chat.chatMessages.get(1).getMessageStatus() == ChatMessageObject.Status.DELIVERED);
        assertEquals("my line", chat.chatMessages.get(1).getMessageText());

        // A whitespace-only line is submitted with Enter first; the later wait for exactly three
        // messages, the third being "by enter", shows the blank line added nothing.
        chat.messageEditText.setText("   ");
        chat.messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        chat.messageEditText.setText("by enter");
        chat.messageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TestSupport.waitFor("the line sent by Enter", () -> chat.chatMessages.size() == 3);
        assertEquals("by enter", chat.chatMessages.get(2).getMessageText());

        // Posted over REST while the screen is open, so it can only reach the chat through the
        // live query; four items means hello, my line, by enter and this one.
        say(other, session, "live from other");
        TestSupport.waitFor("the live message", () -> chat.recyclerView.getAdapter().getItemCount() == 4);
        assertEquals("live from other", chat.chatMessages.get(3).getMessageText());
        // On the server the session holds exactly those four messages, so each line the chat sent
        // was stored once.
        assertEquals(4, TestSupport.rest("GET", "classes/Message?where=" + java.net.URLEncoder.encode(new JSONObject()
                .put("session", TestSupport.pointer("OMSession", session)).toString(), "UTF-8"), null, null).getJSONArray("results").length());

        // once the screen is closed, its live queries are gone: a later line reaches neither it nor its chat
        screen.pause().stop().destroy();
        // Destroying the activity drops its live query client.
        assertNull(screen.get().parseLiveQueryClient);
        say(other, session, "after closing");
        // For 1.5 s the main looper is drained every 10 ms, so any late live event would be
        // handled before the check below.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The chat's message list is null after the screen is destroyed.
        assertNull(chat.chatMessages);
    }

    @Test
    public void aLineTheServerRefusesGoesBackToTheField() throws Exception {
        JSONObject me = TestSupport.signUp("Me", 0);
        String session = TestSupport.createSession("Refused " + System.nanoTime(), true, 60, me.getString("objectId")).getString("objectId");
        attend(session, me.getString("objectId"));
        ParseUser.become(me.getString("sessionToken"));
        SessionActivity activity = openSession(session);
        ChatView chat = activity.findViewById(R.id.chat);

        // logged out elsewhere, so the server refuses the line
        TestSupport.rest("POST", "logout", null, me.getString("sessionToken"));
        chat.messageEditText.setText("unsent line");
        chat.submitButton.performClick();
        // Once the server refuses the send, the text is put back into the input field.
        TestSupport.waitFor("the line back in the field", () -> "unsent line".equals(chat.messageEditText.getText().toString()));
        // The refused send leaves the activity's pauseLiveQuery flag false.
        assertFalse(activity.pauseLiveQuery);
    }

    @Test
    public void sendsAGuestToTheSignUpChoice() throws Exception {
        // No ParseUser.become precedes opening the screen, so the sender is not a signed-up
        // account.
        String suggestor = TestSupport.signUp("Suggestor", 0).getString("objectId");
        SessionActivity activity = openSession(TestSupport.createSession("Guest chat " + System.nanoTime(), true, 60, suggestor).getString("objectId"));
        ChatView chat = activity.findViewById(R.id.chat);
        chat.messageEditText.setText("guest line");
        chat.submitButton.performClick();
        // Instead of posting, the click starts RequiredActivity.
        assertEquals(RequiredActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
