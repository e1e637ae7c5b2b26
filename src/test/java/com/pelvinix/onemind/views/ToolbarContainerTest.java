/*
 * Robolectric tests for the toolbar's language spinner and help button. The first test gives a
 * user a preferences row and checks the first three spinner rows. It then picks Hebrew, Arabic and
 * English in turn; each pick must recreate the main activity and store the locale locally. It must
 * also apply that locale to resources and layout direction and save it to the server preferences.
 * The second test builds a standalone toolbar in a themed wrapper and checks its help button opens
 * the activity's help view. languageSpinner waits until the list is loaded and the picker's delay
 * has passed.
 */
package com.pelvinix.onemind.views;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.activities.MainActivity;
import com.pelvinix.onemind.adapters.LanguagesAdapter;
import com.pelvinix.onemind.helpers.data.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolbarContainerTest {

    @Test
    public void pickedLanguageIsSavedAndAppliedRightToLeftForHebrewAndArabic() throws Exception {
        JSONObject user = TestSupport.signUp("lang", 0);
        JSONObject preferences = TestSupport.rest("POST", "classes/UserPreferences", new JSONObject().put("messages_push", true), null);
        TestSupport.rest("PUT", "users/" + user.getString("objectId"),
                new JSONObject().put("preferences", TestSupport.pointer("UserPreferences", preferences.getString("objectId"))), null);
        ParseUser.become(user.getString("sessionToken"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        LanguagesAdapter languages = (LanguagesAdapter) languageSpinner(controller.get()).getAdapter();
        // Rows may carry text before the language name, so only the endings are compared.
        List<String> names = Arrays.asList("English", "עברית", "العربية");
        for (int i = 0; i < names.size(); i++) {
            String row = ((TextView) languages.getView(i, null, null)).getText().toString();
            assertTrue(row, row.endsWith(names.get(i)));
        }

        for (String locale : new String[]{"he", "ar", "en"}) {
            MainActivity before = controller.get();
            Spinner spinner = languageSpinner(before);
            LanguagesAdapter adapter = (LanguagesAdapter) spinner.getAdapter();
            // Finds the first adapter position whose locale matches, since the adapter order is
            // not assumed.
            int position = 0;
            while (!adapter.getLocale(position).equals(locale)) {
                position++;
            }
            spinner.setSelection(position);
            // Idling runs the selection handling, which recreates the activity.
            shadowOf(Looper.getMainLooper()).idle();

            MainActivity after = controller.get();
            // A different instance from the controller proves the activity was recreated.
            assertNotSame(before, after);
            assertEquals(locale, Constants.localDatabase.getString("language"));
            assertEquals(locale, after.getResources().getConfiguration().getLocales().get(0).getLanguage());
            // English is left to right; Hebrew and Arabic are right to left.
            assertEquals(locale.equals("en") ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL,
                    after.getWindow().getDecorView().getLayoutDirection());
            // The order he, ar, en ends back on English, leaving English stored both locally and
            // on the server.
            assertEquals(locale, TestSupport.rest("GET", "classes/UserPreferences/" + preferences.getString("objectId"), null, null).getString("language"));
        }
    }

    @Test
    public void aToolbarInAThemedContextOpensItsActivitysHelp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Hidden first so that a visible help view afterwards can only come from the click.
        activity.helpView.setVisibility(View.GONE);
        // The toolbar gets the activity only through a ContextThemeWrapper and null attributes, so
        // its help click must reach the activity behind the wrapper.
        ToolbarContainer toolbar = new ToolbarContainer(new ContextThemeWrapper(activity, R.style.AppThemeFullScreen), null);
        toolbar.findViewById(R.id.help).performClick();
        assertEquals(View.VISIBLE, activity.helpView.getVisibility());
    }

    /** The spinner once the languages are in and the picker listens (after its 500 ms delay). */
    private static Spinner languageSpinner(MainActivity activity) throws Exception {
        Spinner spinner = activity.findViewById(R.id.language_spinner);
        // Waits until at least the three languages checked above are loaded.
        TestSupport.waitFor("the languages", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() >= 3);
        // Idling 600 ms moves past the picker's 500 ms delay, so a later setSelection is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return spinner;
    }
}
