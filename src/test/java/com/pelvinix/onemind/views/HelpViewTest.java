/*
 * Robolectric tests for the help overlay on the main screen. The first checks that the toolbar's
 * help button opens it and that Back or the cancel button closes it. The second checks which of
 * four sections each help type shows. assertSections compares the four section containers, in a
 * fixed order, against expected visibilities through the help field, which each test sets first.
 */
package com.pelvinix.onemind.views;

import android.view.View;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HelpViewTest {

    /**
     * Set by each test before assertSections reads through it.
     */
    private HelpView help;

    @Test
    public void toolbarHelpOpensTheOverlayWhichBackOrGotItCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        help = activity.findViewById(R.id.help_view);
        assertEquals(View.GONE, help.getVisibility());

        activity.toolbarContainer.getToolBarHelp().performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        assertSections(true, false, false, true);
        activity.onBackPressed();
        assertEquals(View.GONE, help.getVisibility());
        // Back closed the overlay without any dialog having been shown.
        assertNull(ShadowDialog.getLatestDialog());

        activity.toolbarContainer.getToolBarHelp().performClick();
        help.findViewById(R.id.cancel_button).performClick();
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void eachTypeShowsItsSections() {
        help = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.help_view);
        // Types are passed by their int value, and each call sets all four sections, so sections
        // made visible by the previous type are hidden again.
        help.decideType(HelpView.HELP_TYPE.APP.getValue());
        assertSections(true, true, true, true);
        help.decideType(HelpView.HELP_TYPE.ATTENDER.getValue());
        assertSections(false, false, true, true);
        help.decideType(HelpView.HELP_TYPE.CREATOR.getValue());
        assertSections(false, true, false, false);
        help.decideType(HelpView.HELP_TYPE.TIMER.getValue());
        assertSections(false, false, false, true);
        help.decideType(HelpView.HELP_TYPE.ALL.getValue());
        assertSections(true, false, false, true);
    }

    private void assertSections(boolean app, boolean creator, boolean meditate, boolean meditateExtra) {
        // ids and shown are parallel arrays; the "section i" message names the index that failed.
        int[] ids = {R.id.works_container, R.id.creation_container, R.id.meditate_container, R.id.meditate_extra_container};
        boolean[] shown = {app, creator, meditate, meditateExtra};
        for (int i = 0; i < ids.length; i++) {
            assertEquals("section " + i, shown[i] ? View.VISIBLE : View.GONE, help.findViewById(ids[i]).getVisibility());
        }
    }
}
