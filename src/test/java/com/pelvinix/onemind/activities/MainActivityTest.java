package com.pelvinix.onemind.activities;

import android.view.View;
import android.widget.TextView;

import com.parse.ParseObject;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.adapters.BaseSessionsAdapter;
import com.pelvinix.onemind.views.RecyclerContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsUpcomingSessionsSoonestHighlightedAndHidesUnapprovedFromGuests() throws Exception {
        TestSupport.clearSessions();
        String suggestor = TestSupport.signUp("Suggestor", 0).getString("objectId");
        TestSupport.createSession("Later", true, 90, suggestor);
        TestSupport.createSession("Hidden", false, 60, suggestor);
        TestSupport.createSession("Soonest", true, 30, suggestor);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View nextSession = activity.findViewById(R.id.next_session);
        TestSupport.waitFor("the next session card", () -> nextSession.getVisibility() == View.VISIBLE);

        assertTrue(((TextView) nextSession.findViewById(R.id.title)).getText().toString().contains("Soonest"));
        RecyclerContainer list = activity.findViewById(R.id.recycler_container);
        List<ParseObject> rows = ((BaseSessionsAdapter) list.recycler.getAdapter()).getItems();
        assertEquals(1, rows.size());
        assertEquals("Later", rows.get(0).getParseObject("thought").getString("title"));
    }
}
