/*
 * Shared helpers for the Robolectric tests. waitFor polls a condition while draining the main
 * looper, so callbacks posted there run between checks. clickButton and texts read dialogs by
 * walking their decor view. rest sends raw HTTP to the backend named in the app's string
 * resources, and signUp, createSession and clearSessions build on it to set up users, thoughts and
 * sessions before a test drives a screen.
 */
package com.pelvinix.onemind;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waits on the main looper (where Parse posts its callbacks) and makes test data through the backend's REST API. */
public class TestSupport {

    /**
     * Sent as X-Parse-Master-Key on each call made without a session token, so those calls act
     * with master rights on the backend.
     */
    private static final String MASTER_KEY = "onemind-master-key";

    /**
     * Polls every 10 ms for up to 20 s, and each round first idles the main looper so a condition
     * that depends on a posted callback can become true. On time-out, fail throws AssertionError,
     * which ends the loop. An exception from the condition reaches the test.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Taps the dialog's button that reads label. */
    public static void clickButton(Dialog dialog, String label) {
        // getTouchables returns only views that take touches, so a plain label with the same text
        // is not matched. The first match is clicked.
        for (View view : dialog.getWindow().getDecorView().getTouchables()) {
            // contentEquals compares characters with whatever CharSequence the view holds, spanned
            // or not.
            if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The dialog's texts, one a line. */
    public static String texts(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    /**
     * Depth-first in child order, so the lines follow the view tree. Buttons are TextViews, so
     * their labels are included too.
     */
    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** A REST call with the master key; sessionToken, when given, makes it a call of that user instead. */
    public static JSONObject rest(String method, String path, JSONObject body, String sessionToken) throws Exception {
        // Server URL, application id and client key come from the app's own resources, so tests
        // reach the same backend the app uses. path is appended as is, e.g. "users" or
        // "classes/Thought/abc".
        String server = RuntimeEnvironment.getApplication().getString(R.string.parse_server_url);
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", RuntimeEnvironment.getApplication().getString(R.string.parse_app_id));
        // With no token the master key goes along. With a token, the client key and session token
        // go along, so that user's permissions apply.
        if (sessionToken == null) {
            connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        } else {
            connection.setRequestProperty("X-Parse-Client-Key", RuntimeEnvironment.getApplication().getString(R.string.parse_client_key));
            connection.setRequestProperty("X-Parse-Session-Token", sessionToken);
        }
        // Only a body switches the connection to output. GET and DELETE calls here pass null and
        // send nothing.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream for status 400 and above, so the error
        // stream is read instead to keep the server's message.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The \A delimiter makes next() return the whole stream as one token, and an empty body
        // parses as {}.
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject result = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
            // Any 4xx or 5xx response becomes an IllegalStateException naming method, path and the
            // parsed body.
            if (connection.getResponseCode() >= 400) {
                throw new IllegalStateException(method + " " + path + ": " + result);
            }
            return result;
        }
    }

    /** A new user with a unique name; its JSON holds objectId and sessionToken. */
    public static JSONObject signUp(String name, int adminLevel) throws Exception {
        String username = name + System.nanoTime() + "@example.com";
        JSONObject user = rest("POST", "users", new JSONObject().put("username", username).put("email", username)
                .put("password", "secret").put("name", name), null);
        // The username is put on the returned JSON so callers can log in with it.
        user.put("username", username);
        // admin_level is set in a second master-key PUT, and a value of 0 or less leaves it unset.
        if (adminLevel > 0) {
            rest("PUT", "users/" + user.getString("objectId"), new JSONObject().put("admin_level", adminLevel), null);
        }
        return user;
    }

    /**
     * Builds Parse's REST pointer form, which stores a reference to that object.
     */
    public static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /** A thought by suggestor and one session of it starting minutesFromNow from now. Returns the session. */
    public static JSONObject createSession(String title, boolean approved, long minutesFromNow, String suggestorId) throws Exception {
        // The thought always gets duration 20 and locale "en". The session created next points to
        // it.
        JSONObject thought = rest("POST", "classes/Thought", new JSONObject().put("title", title).put("description", title + " description")
                .put("approved", approved).put("duration", 20).put("original_locale", "en")
                .put("suggestor", pointer("_User", suggestorId)), null);
        // Instant.toString gives ISO-8601 in UTC, the form Parse's Date type takes. For example,
        // minutesFromNow 60 adds 3,600,000 ms, and negative values give past sessions.
        String date = java.time.Instant.ofEpochMilli(System.currentTimeMillis() + minutesFromNow * 60000).toString();
        JSONObject session = rest("POST", "classes/OMSession", new JSONObject().put("thought", pointer("Thought", thought.getString("objectId")))
                .put("date", new JSONObject().put("__type", "Date").put("iso", date)), null);
        // thoughtId is added to the returned session so tests can later edit its thought.
        session.put("thoughtId", thought.getString("objectId"));
        return session;
    }

    /** Deletes every session and thought, so a test sees only its own. */
    public static void clearSessions() throws Exception {
        // Sessions are deleted before thoughts. keys=objectId keeps each listing small, and
        // limit=1000 caps how many rows one call removes per class.
        for (String className : new String[]{"OMSession", "Thought"}) {
            JSONArray rows = rest("GET", "classes/" + className + "?limit=1000&keys=objectId", null, null).getJSONArray("results");
            for (int i = 0; i < rows.length(); i++) {
                rest("DELETE", "classes/" + className + "/" + rows.getJSONObject(i).getString("objectId"), null, null);
            }
        }
    }
}
