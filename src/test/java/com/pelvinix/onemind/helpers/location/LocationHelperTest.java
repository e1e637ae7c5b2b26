/*
 * Tests where the user's location comes from. A GPS fix read when MainActivity starts is saved on
 * the user, and a provider change saves it again. Without location permission, the location stored
 * on the user fills Constants.latitude and Constants.longitude. The session screen holds a
 * SupportMapFragment under R.id.map. The shadow LocationManager supplies the fix, and savedAt
 * reads the user back through REST and compares both coordinates exactly.
 */
package com.pelvinix.onemind.helpers.location;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.parse.ParseUser;
import com.pelvinix.onemind.R;
import com.pelvinix.onemind.TestSupport;
import com.pelvinix.onemind.activities.MainActivity;
import com.pelvinix.onemind.activities.SessionActivity;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.views.ChatViewTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    private static boolean savedAt(String userId, double latitude, double longitude) throws Exception {
        JSONObject location = TestSupport.rest("GET", "users/" + userId, null, null).optJSONObject("location");
        // optJSONObject gives null when the user has no location yet, which counts as not saved.
        return location != null && location.getDouble("latitude") == latitude && location.getDouble("longitude") == longitude;
    }

    @Test
    public void aFixAndAProviderChangeSaveTheUsersLocation() throws Exception {
        JSONObject me = TestSupport.signUp("Located", 0);
        String id = me.getString("objectId");
        ParseUser.become(me.getString("sessionToken"));
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, so the last known location can be read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0853);
        fix.setLongitude(34.7818);
        fix.setAccuracy(5);
        // The fix becomes the GPS provider's last known location, which the app reads instead of
        // waiting for an update.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Only starting the main screen is needed; the read and the save follow from it.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the fix saved on the user", () -> savedAt(id, 32.0853, 34.7818));

        // Resetting the location to 0,0 means the next match can only come from a new save caused
        // by the broadcast.
        TestSupport.rest("PUT", "users/" + id, new JSONObject().put("location", new JSONObject().put("__type", "GeoPoint")
                .put("latitude", 0).put("longitude", 0)), null);
        // The broadcast announces a provider change, which must trigger the location read and save
        // again.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        TestSupport.waitFor("the location saved again on a provider change", () -> savedAt(id, 32.0853, 34.7818));
    }

    @Test
    public void withoutThePermissionTheStoredLocationIsUsed() throws Exception {
        JSONObject me = TestSupport.signUp("Unlocated", 0);
        // The location is stored before become, and no permission is granted in this test.
        TestSupport.rest("PUT", "users/" + me.getString("objectId"), new JSONObject().put("location", new JSONObject().put("__type", "GeoPoint")
                .put("latitude", 51.5072).put("longitude", -0.1276)), null);
        ParseUser.become(me.getString("sessionToken"));
        Application app = RuntimeEnvironment.getApplication();
        // GPS is enabled, so the fallback comes from the missing permission rather than from a
        // disabled provider.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Robolectric.buildActivity(MainActivity.class).setup();
        // A delta of 0 requires the stored values exactly.
        assertEquals(51.5072, Constants.latitude, 0);
        assertEquals(-0.1276, Constants.longitude, 0);
    }

    @Test
    public void theAttendersMapFindsItsMapFragment() throws Exception {
        JSONObject me = TestSupport.signUp("Me", 0);
        String other = TestSupport.signUp("Other", 0).getString("objectId");
        // The other user suggests the session, an hour ahead, and attends it, so the map screen
        // has one attender.
        String session = TestSupport.createSession("Map " + System.nanoTime(), true, 60, other).getString("objectId");
        ChatViewTest.attend(session, other);
        ParseUser.become(me.getString("sessionToken"));
        SessionActivity activity = ChatViewTest.openSession(session);
        // An attender count of 1 shows the session has loaded before the fragment is looked up.
        TestSupport.waitFor("the attenders", () -> "1".equals(((android.widget.TextView) activity.findViewById(R.id.attenders)).getText().toString()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
    }
}
