/*
 * Checks the app's start under Robolectric. The launcher intent must name MainActivity, and
 * building that activity must leave an anonymous Parse user current. The main screen must then
 * load sessions and languages from the backend before its list container shows.
 */
package com.pelvinix.onemind;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;
import com.pelvinix.onemind.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenAsAnonymousUserAgainstBackend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so this fails if
        // another activity becomes the launcher.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, postCreate, resume and visible, so the screen's loading
        // starts here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser()));
        View loading = activity.findViewById(R.id.loading_view);
        Spinner languages = activity.findViewById(R.id.language_spinner);
        // A finished load means the loading view is gone and the spinner holds at least one
        // language. waitFor idles the main looper between checks, so Parse callbacks run.
        TestSupport.waitFor("the sessions and languages from the backend",
                () -> loading.getVisibility() == View.GONE && languages.getAdapter() != null && languages.getAdapter().getCount() > 0);
        assertTrue(activity.findViewById(R.id.recycler_container).isShown());
    }
}
