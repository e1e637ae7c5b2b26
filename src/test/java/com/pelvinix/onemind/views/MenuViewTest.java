/*
 * Robolectric tests for the main screen's side drawer: the user's name and email, editing the
 * name, the chat push switch, the profile image from gallery or camera, share, rate and donate,
 * and logout. openDrawer with fields signs up a fresh user, sets extra fields on the server, makes
 * that user current and stores its email and session token in Constants.localDatabase before
 * opening the screen. The no-argument openDrawer keeps whoever is current. Both store the screen
 * in activity, which tests and waitForNewImage read along with user. Saved changes are checked by
 * polling the server over REST.
 */
package com.pelvinix.onemind.views;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.activities.MainActivity;
import com.pelvinix.onemind.helpers.data.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

    private JSONObject user;
    private MainActivity activity;

    @Test
    public void drawerShowsUserAndSavesNameAndChatPush() throws Exception {
        JSONObject preferences = TestSupport.rest("POST", "classes/UserPreferences", new JSONObject().put("messages_push", true), null);
        openDrawer(new JSONObject().put("preferences", TestSupport.pointer("UserPreferences", preferences.getString("objectId"))));
        EditText name = activity.findViewById(R.id.user_nav_name);
        // The name field shows "menu", the name the user was signed up with.
        assertEquals("menu", name.getText().toString());
        assertEquals(user.getString("username"), ((TextView) activity.findViewById(R.id.user_nav_email)).getText().toString());
        assertTrue(activity.findViewById(R.id.logout_button).isShown());

        View edit = activity.findViewById(R.id.edit_name);
        // The edit button is clicked twice around each new name; after the one-letter name "M" the
        // current user has no pending changes.
        edit.performClick();
        name.setText("M");
        edit.performClick();
        assertFalse(ParseUser.getCurrentUser().isDirty());
        edit.performClick();
        name.setText("Menu Two");
        edit.performClick();
        CompoundButton chatPush = activity.findViewById(R.id.chat_push_switch);
        assertTrue(chatPush.isChecked());
        chatPush.performClick();
        TestSupport.waitFor("the name and the switch saved", () ->
                "Menu Two".equals(TestSupport.rest("GET", "users/" + user.getString("objectId"), null, null).optString("name"))
                && !TestSupport.rest("GET", "classes/UserPreferences/" + preferences.getString("objectId"), null, null).getBoolean("messages_push"));
    }

    @Test
    public void guestFlippingChatPushGetsPreferencesSaved() throws Exception {
        openDrawer();
        ParseUser guest = ParseUser.getCurrentUser();
        CompoundButton chatPush = activity.findViewById(R.id.chat_push_switch);
        chatPush.performClick();
        chatPush.performClick();
        // After two flips the server must show a preferences pointer on the guest whose row has
        // messages_push false.
        TestSupport.waitFor("the guest's preferences saved with the switch off", () -> {
            JSONObject preferences = TestSupport.rest("GET", "users/" + guest.getObjectId(), null, null).optJSONObject("preferences");
            return preferences != null && !TestSupport.rest("GET", "classes/UserPreferences/" + preferences.getString("objectId"), null, null).getBoolean("messages_push");
        });
    }

    @Test
    public void profileImageFromGalleryOrCameraBecomesUserImage() throws Exception {
        openDrawer(new JSONObject());
        // Both permissions are granted up front, so the image flow proceeds without a permission
        // prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picked = new File(activity.getCacheDir(), "picked.png");
        writeImage(picked);

        // Tapping the image opens a source dialog. Choosing the gallery starts an ACTION_PICK for
        // a result, and the test answers with the file's Uri.
        activity.findViewById(R.id.user_nav_image).performClick();
        TestSupport.clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.image_source_gallery));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // With null as previous, any http URL counts as the new image.
        String fromGallery = waitForNewImage(null);

        // The camera shadow writes no photo, so the test writes one at Constants.mPhotoPath, the
        // path the app chose for the capture; the result carries no data.
        activity.findViewById(R.id.edit_image).performClick();
        TestSupport.clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.image_source_camera));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        writeImage(new File(Constants.mPhotoPath));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The camera image must yield a URL different from the gallery one.
        waitForNewImage(fromGallery);
    }

    @Test
    public void shareRateAndDonateWithNoStoreLeaveTheUserUnpaid() throws Exception {
        openDrawer(new JSONObject());
        // Confirming the invite dialog starts an ACTION_SEND whose text ends with the share link
        // string.
        activity.findViewById(R.id.share_app).performClick();
        TestSupport.clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.invite_ok));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.title_share_link)));

        activity.findViewById(R.id.rate_app).performClick();
        TestSupport.clickButton(ShadowDialog.getLatestDialog(), activity.getString(R.string.ok));
        assertEquals("market://details?id=com.pelvinix.onemind", shadowOf(activity).getNextStartedActivity().getDataString());

        // The wait holds until the billing manager has an in-app list. The donate chooser then
        // shows no items, pro is not activated and the user has no donation field.
        TestSupport.waitFor("the store answer", () -> activity.billingManager.getAllInApps() != null);
        activity.findViewById(R.id.donate_app).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertEquals(0, find(chooser.getWindow().getDecorView(), ListView.class).getCount());
        assertFalse(Constants.proActivated);
        assertFalse(TestSupport.rest("GET", "users/" + user.getString("objectId"), null, null).has("donation"));
    }

    @Test
    public void logoutClearsCredentialsAndOpensMainAsNewGuest() throws Exception {
        openDrawer(new JSONObject());
        // Logout finishes the current main screen.
        activity.findViewById(R.id.logout_button).performClick();
        TestSupport.waitFor("the main screen to close", activity::isFinishing);

        Intent main;
        // Started intents are skipped until the one for MainActivity.
        do {
            main = shadowOf(activity).getNextStartedActivity();
        } while (!MainActivity.class.getName().equals(main.getComponent().getClassName()));
        // Both stored credentials are blanked.
        assertEquals("", Constants.localDatabase.getString("email"));
        assertEquals("", Constants.localDatabase.getString("session_token"));
        ParseUser guest = ParseUser.getCurrentUser();
        // The current user becomes a new anonymous user, saved on the server with an id different
        // from the logged-out user's.
        assertTrue(ParseAnonymousUtils.isLinked(guest));
        TestSupport.waitFor("the new guest saved", () -> guest.getObjectId() != null);
        assertNotEquals(user.getString("objectId"), guest.getObjectId());

        // The main screen built from the captured intent shows not_connected in the drawer and no
        // logout button.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ((DrawerLayoutHorizontalSupport) next.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        assertEquals(next.getString(R.string.not_connected), ((TextView) next.findViewById(R.id.user_nav_name)).getText().toString());
        assertFalse(next.findViewById(R.id.logout_button).isShown());
    }

    /** A user logged in as LoginActivity leaves one, on the main screen with the drawer open. */
    private void openDrawer(JSONObject userFields) throws Exception {
        // Each call signs up a new user named "menu", so tests never share an account.
        user = TestSupport.signUp("menu", 0);
        TestSupport.rest("PUT", "users/" + user.getString("objectId"), userFields, null);
        ParseUser.become(user.getString("sessionToken"));
        Constants.localDatabase.putString("email", user.getString("username"));
        Constants.localDatabase.putString("session_token", user.getString("sessionToken"));
        openDrawer();
    }

    /** The current user on the main screen with the drawer open. */
    private void openDrawer() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The loading view going away marks the main screen as loaded. The drawer opens without
        // animation so its views show at once.
        TestSupport.waitFor("the main screen", () -> activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        ((DrawerLayoutHorizontalSupport) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
    }

    private String waitForNewImage(String previous) throws Exception {
        // A one-element array lets the lambda keep the last URL fetched.
        String[] url = new String[1];
        TestSupport.waitFor("the user image saved", () -> {
            url[0] = TestSupport.rest("GET", "users/" + user.getString("objectId"), null, null).optString("user_image_url");
            // optString gives an empty string while no image is saved, so startsWith fails until
            // an upload lands.
            return url[0].startsWith("http") && !url[0].equals(previous);
        });
        // The saved name ends in onemind_profile.jpg even though a PNG was supplied.
        assertTrue(url[0].endsWith("onemind_profile.jpg"));
        return url[0];
    }

    private static void writeImage(File file) throws Exception {
        // Creates the parent directories, needed for the camera path whose folder may not exist
        // yet.
        file.getParentFile().mkdirs();
        // An 8 by 8 bitmap is enough to be a valid image; PNG is lossless, so the quality of 100
        // has no effect.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * if there is none; a leaf view ends the loop because it is not a ViewGroup.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
