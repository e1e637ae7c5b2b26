package com.pelvinix.onemind.activities;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.data.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityMessagesTest {

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(text(question).contains(activity.getString(R.string.close_onemind)));
        click(question, activity.getString(R.string.cancel));
        assertFalse(question.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog(), activity.getString(R.string.ok));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void latestVersionRequiredShowsOnlyTheMessageWhichOpensTheStore() {
        Constants.localDatabase.putBoolean("need_latest_version", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertTrue(text(message).contains(activity.getString(R.string.not_latest_version_message)));
        assertEquals(View.GONE, activity.findViewById(R.id.next_session).getVisibility());

        click(message, activity.getString(R.string.ok));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.title_share_link), store.getDataString());
    }

    private static String text(Dialog dialog) {
        return collect(dialog.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    private static StringBuilder collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), all);
        }
        return all;
    }

    private static void click(Dialog dialog, String button) {
        for (View view : dialog.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && button.equalsIgnoreCase(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }
}
