/*
 * Tests the session list on the main screen, using four sessions made through REST after all
 * others are deleted. The soonest approved session fills the next-session card, the unapproved one
 * stays hidden from the guest, and the other two are listed in start order. The test then edits
 * the adapter's list directly to check that rows rebind and that a tap opens the row's session.
 */
package com.pelvinix.onemind.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.adapters.BaseSessionsAdapter;
import com.pelvinix.onemind.views.RecyclerContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsUpcomingSessionsSoonestHighlightedAndHidesUnapprovedFromGuests() throws Exception {
        // Empties the backend so sessions from other tests can't change the counts below.
        TestSupport.clearSessions();
        String suggestor = TestSupport.signUp("Suggestor", 0).getString("objectId");
        TestSupport.createSession("Later", true, 90, suggestor);
        TestSupport.createSession("Last", true, 120, suggestor);
        // Unapproved and at 60 minutes, so it would land before "Later" if guests saw unapproved
        // thoughts.
        TestSupport.createSession("Hidden", false, 60, suggestor);
        TestSupport.createSession("Soonest", true, 30, suggestor);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View nextSession = activity.findViewById(R.id.next_session);
        TestSupport.waitFor("the next session card", () -> nextSession.getVisibility() == View.VISIBLE);

        assertTrue(((TextView) nextSession.findViewById(R.id.title)).getText().toString().contains("Soonest"));
        RecyclerContainer list = activity.findViewById(R.id.recycler_container);
        List<ParseObject> rows = ((BaseSessionsAdapter) list.recycler.getAdapter()).getItems();
        // Only Later and Last remain: Soonest is on the card and Hidden is filtered out.
        assertEquals(2, rows.size());
        assertEquals("Later", rows.get(0).getParseObject("thought").getString("title"));
        assertEquals("Later", firstRowTitle(list.recycler));

        // the list changes and its adapter is told: the first row then shows, and opens, the new first session
        rows.remove(0);
        list.recycler.getAdapter().notifyDataSetChanged();
        assertEquals("Last", firstRowTitle(list.recycler));
        list.recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        // rows.get(0) is now Last, so the json_from_push extra must carry its id.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("json_from_push").contains(rows.get(0).getObjectId()));
    }

    /**
     * Measuring and laying out the list by hand at 1080x1920 makes it create and bind view
     * holders, which findViewHolderForAdapterPosition needs to find position 0.
     */
    private static String firstRowTitle(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString();
    }
}
