/*
 * Tests suggesting a session. Guests are sent to sign-up, while short fields or a save the server
 * refuses keep the screen open. A signed-in user's suggestion, with a camera and then a gallery
 * image, is saved as an unapproved Thought with one OMSession and is then listed to an admin. The
 * image goes through Constants.mPhotoPath and Constants.uploadedSessionImageURL, which the screen
 * fills and the test reads. The admin part resets Constants.userAdminLevel so that MainActivity
 * reads the level again. The helpers open the screen from the main toolbar, fill and submit the
 * form, and choose an image source in the chooser dialog.
 */
package com.pelvinix.onemind.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.adapters.BaseSessionsAdapter;
import com.pelvinix.onemind.adapters.BaseThoughtAdapter;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.views.RecyclerContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionCreationActivityTest {

    /** A 1x1 PNG. */
    private static final byte[] IMAGE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static SessionCreationActivity openFromMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toolbar's more button starts the creation screen, and its intent is used to build
        // that screen.
        main.findViewById(R.id.toolbar_more).performClick();
        return Robolectric.buildActivity(SessionCreationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void suggest(Activity activity, String title, String description) {
        ((EditText) activity.findViewById(R.id.title)).setText(title);
        ((EditText) activity.findViewById(R.id.description)).setText(description);
        // Every call sets both fields and submits, so each case depends only on its own arguments.
        activity.findViewById(R.id.suggest_button).performClick();
    }

    /** Taps the image button, then the chooser's button with this label. */
    private static void pick(Activity activity, String source) {
        // The image button opens a chooser dialog, whose button is then picked by its label
        // ("Camera" or "Gallery").
        activity.findViewById(R.id.image_camera).performClick();
        TestSupport.clickButton(ShadowDialog.getLatestDialog(), source);
    }

    @Test
    public void guestIsSentToSignUpAndShortFieldsOrARefusedSaveKeepTheScreen() throws Exception {
        // No become has run yet, so this is the guest, and suggesting sends them to the required
        // sign-up choice.
        SessionCreationActivity guestView = openFromMainScreen();
        suggest(guestView, "Title", "Description");
        assertEquals(RequiredActivity.class.getName(), shadowOf(guestView).getNextStartedActivity().getComponent().getClassName());

        String token = TestSupport.signUp("User", 0).getString("sessionToken");
        ParseUser.become(token);
        SessionCreationActivity activity = Robolectric.buildActivity(SessionCreationActivity.class).setup().get();
        // A one-letter title gives the title error toast, and a one-letter description gives the
        // description error; neither closes the screen.
        suggest(activity, "T", "Description");
        assertEquals(activity.getString(R.string.title_error), ShadowToast.getTextOfLatestToast());
        suggest(activity, "Title", "D");
        assertEquals(activity.getString(R.string.description_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // the user was logged out elsewhere: the server refuses the thought, and the screen says so and stays
        TestSupport.rest("POST", "logout", null, token);
        // The toast count is taken first, so any new toast shows the refusal without depending on
        // its wording.
        int toasts = ShadowToast.shownToastCount();
        suggest(activity, "Title", "Description");
        TestSupport.waitFor("the refusal", () -> ShadowToast.shownToastCount() > toasts);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void suggestedThoughtWithImageIsSavedAndShownToAdminAsUnapproved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted, so the picks start their intents instead of
        // asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject user = TestSupport.signUp("Suggester", 0);
        ParseUser.become(user.getString("sessionToken"));
        SessionCreationActivity activity = openFromMainScreen();
        ImageView image = activity.findViewById(R.id.image);
        // Kept so the wait below can tell, by identity, when the picked image replaces the
        // placeholder.
        Object placeHolder = image.getDrawable();

        // The camera writes where the app pointed it.
        pick(activity, "Camera");
        // The capture was started for a result, and this same intent is passed back as the request
        // in receiveResult.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The bytes go to Constants.mPhotoPath, the file the screen reads back after a capture.
        try (FileOutputStream out = new FileOutputStream(Constants.mPhotoPath)) {
            out.write(IMAGE);
        }
        // A capture result carries no data, because the image is already in the file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The upload runs in the background, and the URL is only set once it completes.
        TestSupport.waitFor("the camera image upload", () -> Constants.uploadedSessionImageURL != null);
        String cameraUrl = Constants.uploadedSessionImageURL;
        TestSupport.waitFor("the image shown", () -> image.getDrawable() != placeHolder);

        // A gallery pick replaces it.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves IMAGE for this URI, so the screen can read the picked
        // image.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(IMAGE));
        pick(activity, "Gallery");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The gallery upload replaces the URL, so this waits until it differs from the camera's.
        TestSupport.waitFor("the gallery image upload", () -> !cameraUrl.equals(Constants.uploadedSessionImageURL));
        String imageUrl = Constants.uploadedSessionImageURL;

        String title = "Suggested " + System.nanoTime();
        suggest(activity, title, "Its description");
        TestSupport.waitFor("the screen to close once saved", activity::isFinishing);
        // The title is unique to this run, so the where query matches only this thought.
        String where = URLEncoder.encode(new JSONObject().put("title", title).toString(), "UTF-8");
        TestSupport.waitFor("the saved thought", () -> TestSupport.rest("GET", "classes/Thought?where=" + where, null, null).getJSONArray("results").length() == 1);
        JSONObject thought = TestSupport.rest("GET", "classes/Thought?where=" + where, null, null).getJSONArray("results").getJSONObject(0);
        // The thought must carry the last uploaded URL, the gallery one, not the camera's.
        assertEquals(imageUrl, thought.getString("thought_image_url"));
        assertEquals(user.getString("objectId"), thought.getJSONObject("suggestor").getString("objectId"));
        assertFalse(thought.optBoolean("approved"));
        // Exactly one OMSession must point at the new thought.
        String sessions = URLEncoder.encode(new JSONObject().put("thought", TestSupport.pointer("Thought", thought.getString("objectId"))).toString(), "UTF-8");
        JSONArray saved = TestSupport.rest("GET", "classes/OMSession?where=" + sessions, null, null).getJSONArray("results");
        assertEquals(1, saved.length());

        // The next suggestion, without a pick, has no image.
        String plain = "Plain " + System.nanoTime();
        // A fresh screen with no pick: the earlier URL, though still in Constants, must not be
        // attached to this thought.
        suggest(Robolectric.buildActivity(SessionCreationActivity.class).setup().get(), plain, "No image");
        String plainWhere = URLEncoder.encode(new JSONObject().put("title", plain).toString(), "UTF-8");
        TestSupport.waitFor("the second thought", () -> TestSupport.rest("GET", "classes/Thought?where=" + plainWhere, null, null).getJSONArray("results").length() == 1);
        assertFalse(TestSupport.rest("GET", "classes/Thought?where=" + plainWhere, null, null).getJSONArray("results").getJSONObject(0).has("thought_image_url"));

        // The admin, in a new run of the app (the level is read once per run).
        Constants.userAdminLevel = -1;
        ParseUser.become(TestSupport.signUp("Admin", 1).getString("sessionToken"));
        // create first, then wait for the level, then run the rest of the lifecycle, so the admin
        // list is set up with level 1.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        TestSupport.waitFor("the admin level", () -> Constants.userAdminLevel == 1);
        MainActivity main = controller.start().postCreate(null).resume().visible().get();
        RecyclerContainer admin = main.findViewById(R.id.admin_recycler_container);
        int[] row = {-1};
        TestSupport.waitFor("the thought in the admin list", () -> {
            BaseThoughtAdapter adapter = (BaseThoughtAdapter) admin.recycler.getAdapter();
            // The null check sits in the loop condition, so the wait returns false until an
            // adapter is attached.
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i).getObjectId().equals(thought.getString("objectId"))) row[0] = i;
            }
            return row[0] >= 0;
        });
        // Its session is listed to the admin too (in the list or as the next session).
        List<String> listed = new ArrayList<>();
        // The upcoming session is shown apart from the list as nextSessionObject, so the new
        // session may be in either place.
        for (ParseObject session : ((BaseSessionsAdapter) ((RecyclerContainer) main.findViewById(R.id.recycler_container)).recycler.getAdapter()).getItems()) {
            listed.add(session.getObjectId());
        }
        // If nextSessionObject were null, this line would throw.
        listed.add(main.nextSessionObject.getObjectId());
        assertTrue(listed.contains(saved.getJSONObject(0).getString("objectId")));

        // As in the session test, scroll and idle so the row has a view holder to click.
        admin.recycler.scrollToPosition(row[0]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        admin.recycler.findViewHolderForAdapterPosition(row[0]).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ThoughtActivity.class.getName(), open.getComponent().getClassName());
        // The json_from_push extra carries the thought as JSON, so it only needs to contain the
        // thought's id.
        assertTrue(open.getStringExtra("json_from_push").contains(thought.getString("objectId")));
    }
}
