/*
 * Resolves the user's position into the shared static Constants.latitude and Constants.longitude.
 * It prefers a device fix, then the location stored on the current ParseUser, then geocodes the
 * user's "country" or "bank_country" field. A constructor builds the listener and calls
 * getLocation, which goes through fetchLocationIfNeeded or hasLastKnownLocation; tryGetLocation
 * and setLocationCoords then fill Constants, and setLocationCoords alone fires
 * EventCallback.continueLoad with GPS_ACTIVATED. The static location and the provider flags are
 * shared by every instance. The rest are static helpers for distance, map zoom and range, reverse
 * geocoding, point-in-polygon and bounding boxes.
 */
package com.pelvinix.onemind.helpers.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.data.JsonHelper;
import com.pelvinix.onemind.helpers.ui.EventCallback;
import com.pelvinix.onemind.objects.CountryDetailsObject;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import ir.androidexception.andexmaphelper.AndExMapHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Instance state is only the location manager and the listener; the fix itself lives in the static
 * location field, so each instance reads and overwrites the same value.
 */
public class LocationHelper {
    private static final String TAG = LocationHelper.class.getName();

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 100000;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 60;

    private LocationManager locationManager;

    private LocationListener mLocationListener;
    /**
     * Written by the listener, by fetchLocationIfNeeded from the best cached fix, and by
     * hasLastKnownLocation from the ParseUser point when still null; read by getLocation() and
     * tryGetLocation.
     */
    private static Location location;

    /**
     * Set by getLocation and read by canGetAnyLocation. isNetworkEnabled is only refreshed when
     * GPS is off, so while GPS is on it keeps the value from an earlier call.
     */
    public static boolean isGPSEnabled = false;
    public static boolean isNetworkEnabled = false;

    public static double lastLatitude = 0.0;
    public static double lastLongitude = 0.0;

    /**
     * The placeholder is what the reverse-geocoding methods return on failure, so it is set before
     * any lookup. The listener is created first because fetchLocationIfNeeded hands
     * mLocationListener to requestSingleUpdate.
     */
    public LocationHelper(Context ctx) {
        Constants.ADDRESS_PLACEHOLDER = ctx.getString(R.string.no_address);
        createLocationListener(ctx, null);
        getLocation(ctx, null);
    }

    /**
     * Same order as the other constructor; the callback is captured by the listener too, so a
     * later provider status change can still reach it through fetchLocationIfNeeded.
     */
    public LocationHelper(Context ctx, @Nullable EventCallback eventCallback) {
        Constants.ADDRESS_PLACEHOLDER = ctx.getString(R.string.no_address);
        createLocationListener(ctx, eventCallback);
        getLocation(ctx, eventCallback);
    }


    /**
     * Refreshes the provider flags, then either asks for a device fix when GPS is enabled or falls
     * back to the ParseUser point. On the fallback path no EventCallback is fired, because
     * hasLastKnownLocation never calls it. Any exception is printed and swallowed.
     */
    @SuppressLint("MissingPermission")
    public synchronized void getLocation(Context ctx, @Nullable EventCallback eventCallback) {
        try {
            Log.d(TAG, "getLocation");

            // The permission check only logs; execution continues either way.
            if (Build.VERSION.SDK_INT >= 23 &&
                    ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "No Location Permission");
            }

            // The manager is fetched again on every call, which matters after stopUsingGPS has set
            // the field to null.
            locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isGPSEnabled) {
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                Log.i("GPS is enabled", String.valueOf(isGPSEnabled));
                Log.i("Network is enabled", String.valueOf(isNetworkEnabled));
            } else {
                Log.i("GPS is enabled", String.valueOf(isGPSEnabled));
            }

            if (isGPSEnabled) {
                // Check if already have location and stop, request it otherwise
                fetchLocationIfNeeded(ctx, eventCallback);
            } else {
                // No GPS, try get Location from ParseUser.
                hasLastKnownLocation();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever fix is cached, or null; it never starts a lookup itself.
     */
    public static Location getLocation() {
        if (location != null) {
            Log.i(TAG, "have location");
            Log.i(TAG, "lat: " + location.getLatitude());
            Log.i(TAG, "lon: " + location.getLongitude());
            return location;
        }
        return null;
    }

    /**
     * Asks the device for a fix unless Constants already holds non-zero coordinates and a cached
     * fix exists. In that case it only copies the fix into Constants when the user's stored point
     * is missing or (0, 0), then stops updates.
     */
    @SuppressLint("MissingPermission")
    private void fetchLocationIfNeeded(Context ctx, @Nullable EventCallback eventCallback) {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "No Location Permission");
            // No device fix can be asked for: the stored location (or its fallbacks) is used.
            setLocationCoords(ctx, 0.0d, 0.0d, eventCallback);
            return;
        }

        if (location != null &&
                (Constants.latitude != 0.0d || Constants.longitude != 0.0d)) {
            // With a stored point of (0, 0), the cached fix goes through setLocationCoords and the
            // callback fires. With any other stored point, Constants is left as it is and no
            // callback is fired on this path.
            if (ParseUser.getCurrentUser().getParseGeoPoint("location") == null ||
                    (ParseUser.getCurrentUser().getParseGeoPoint("location").getLatitude() == 0.0d &&
                    ParseUser.getCurrentUser().getParseGeoPoint("location").getLongitude() == 0.0d)) {
                setLocationCoords(ctx, location.getLatitude(), location.getLongitude(), eventCallback);
            }
            // Removes the listener and clears Constants.mLocationHelper, so this helper stops
            // receiving updates after the cached fix has been used.
            stopUsingGPS();
            Log.i(TAG, "already have location");
            Log.d(TAG, "Latitude - " + Constants.latitude + ", Longitude - " + Constants.longitude);
        } else {
            Log.i(TAG, "Get location from GPS");

            if (location == null) {
                Log.i(TAG, "location was null");
            }
            // The single update arrives later through onLocationChanged and only replaces the
            // static location. This call therefore goes on at once with the best cached fix from
            // getLastKnownLocation, which also reassigns locationManager.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mLocationListener, null);
            location = getLastKnownLocation(ctx);

            if (location != null)
                Log.i(TAG, "have location");
            else
                Log.i(TAG, "location is null");

            // Decides from the cached fix alone; a fix that arrives later from requestSingleUpdate
            // is not pushed to Constants by this call.
            tryGetLocation(ctx, eventCallback);
        }
    }

    /************************************
     Helper method that uses the current location if there is one,
     otherwise falls back to the location saved on the ParseUser.
     ************************************/
    private void tryGetLocation(Context ctx, @Nullable EventCallback eventCallback) {
        Log.d(TAG, "tryGetLocation");
        // A fix at exactly (0, 0) counts as no fix here, just as a zero pair means "unknown"
        // throughout this class.
        if (location != null && (location.getLatitude() != 0.0d || location.getLongitude() != 0.0d)) {
            Log.d(TAG, "location from Live GPS");
            setLocationCoords(ctx, location.getLatitude(), location.getLongitude(), eventCallback);
        } else {
            // We could not get a location from the device
            Log.d(TAG, "location from last location?");
            // The return value is ignored; when there is no stored point, Constants keeps its
            // previous values and no callback fires.
            hasLastKnownLocation();
        }
    }

    /************************************
     Helper method that stops the location updates and releases this helper.
     ************************************/
    public void stopUsingGPS() {
        // Exceptions while removing updates are printed and swallowed, so the fields may stay set
        // if removeUpdates throws.
        try {
            if (locationManager != null && mLocationListener != null)
                locationManager.removeUpdates(mLocationListener);

            locationManager = null;
            mLocationListener = null;
            Constants.mLocationHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onLocationChanged only stores the new fix and never updates Constants or calls the callback.
     * A TEMPORARILY_UNAVAILABLE status reruns fetchLocationIfNeeded with the captured context and
     * callback.
     */
    private void createLocationListener(final Context ctx, @Nullable  EventCallback eventCallback) {
        mLocationListener = new LocationListener() {

            @SuppressLint("Override")
            public void onLocationChanged(Location newLocation) {

                // There's a newer location obtained, update with this value
                location = newLocation;
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                    fetchLocationIfNeeded(ctx, eventCallback);
                }
            }
        };
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6,371,000 m. For two points 1° of
     * latitude apart on one meridian, dLat is 0.017453 rad, a is about 7.615e-5, c is about
     * 0.017453, and the result is about 111,195 m.
     */
    public static float getDistanceInMeters(double myLatitude, double myLongitude, double theirLatitude,
                                            double theirLongitude) {
        double earthRadius = 6371000; //meters
        double dLat = Math.toRadians(theirLatitude-myLatitude);
        double dLng = Math.toRadians(theirLongitude-myLongitude);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(myLatitude)) * Math.cos(Math.toRadians(theirLatitude)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        return (float) (earthRadius * c);
    }

    /**
     * Uses the default locale, so the decimal separator can be a comma. For example, 1234.56f
     * gives "1234.6 m".
     */
    public static String getDistanceMetersString(float dist) {
        String distStr = String.format("%.1f", dist);
        distStr += " m";

        return distStr;
    }

    /**
     * distanceTo gives metres. The result is in kilometres only when preferences has "in_miles"
     * set to false; a missing key or true divides by 1600 instead. For example, 3200 m gives 3.2
     * in kilometres or 2.0 otherwise. Nothing here is caught, so a failure reading preferences
     * reaches the caller.
     */
    public static float getDistance(double myLatitude, double myLongitude, double theirLatitude, double theirLongitude) {
        Location locationA = new Location("");
        locationA.setLatitude(myLatitude);
        locationA.setLongitude(myLongitude);

        Location locationB = new Location("");
        locationB.setLatitude(theirLatitude);
        locationB.setLongitude(theirLongitude);

        float distance;

        if(ParseUser.getCurrentUser().getParseObject("preferences").containsKey("in_miles") &&
                !ParseUser.getCurrentUser().getParseObject("preferences").getBoolean("in_miles")) {
            // In Km
            distance = locationA.distanceTo(locationB) / 1000;   // in km
        } else {
            distance = locationA.distanceTo(locationB) / 1600;    // in miles

        }

        return distance;
    }

    /**
     * Chooses the unit label by the same preference rule as getDistance, so the label matches how
     * the number was computed. On any exception it returns "0" with no unit.
     */
    public static String getDistanceString(@NonNull Context ctx, float dist) {
        String distStr = "";

        try {
            if(ParseUser.getCurrentUser().getParseObject("preferences").containsKey("in_miles") &&
                    !ParseUser.getCurrentUser().getParseObject("preferences").getBoolean("in_miles")) {
                // In Km
                distStr = String.format("%.1f", dist);
                distStr += " " + ctx.getString(R.string.unit_km);
            } else {
                distStr = String.format("%.1f", dist);
                distStr += " " + ctx.getString(R.string.unit_mile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }

        return distStr;
    }

    /**
     * Pads the radius by half, then takes 16 minus log2 of padded radius / 500, with no clamping.
     * For a radius of 1000 the padded radius is 1500, the scale is 3 and the zoom is (int) 14.415
     * = 14. A null circle gives 11.
     */
    public static int getZoomLevelByCircle(Circle circle) {
        int zoomLevel = 11;
        if (circle != null) {
            double radius = circle.getRadius() + ((circle.getRadius() / 2));
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }

    /**
     * Each zoom step halves the range, starting from 35,200,000 at zoom 0. For a range of 1100 the
     * ratio is 32,000, log2 is about 14.97, and the result rounds to 15. Results are clamped to
     * 0..19.
     */
    public static int convertRangeToZoom(double range) {
        int zoom = (int) Math.round((Math.log(35200000 / range) / Math.log(2)));
        Log.d(TAG, "Zoom - " + zoom);

            if (zoom < 0) {
                zoom = 0;
            } else if (zoom > 19) {
                zoom = 19;
            }

        Log.d(TAG, "Fixed Zoom - " + zoom);
        return zoom;
    }

    /**
     * Inverse of convertRangeToZoom, floored at 300. Zoom 15 gives 35,200,000 / 32,768, which
     * truncates to 1074, and that maps back to zoom 15. Zoom 17 gives 268, which is raised to 300.
     */
    public static int convertZoomToRange(double zoom) {
        int range = (int) (35200000 / Math.pow(2, zoom));

        if (range < 300) {
            range = 300;
        }

        return range;
    }

    /**
     * A pair of exactly (0, 0) means there is no device fix. The fallback order is: the stored
     * ParseUser point (only checked for non-null), then geocoding "country", then "bank_country",
     * then zeros.
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public void setLocationCoords(Context ctx, double theirLatitude, double theirLongitude,
                                        EventCallback eventCallback) {
        try {
            if ((theirLatitude == 0.0d && theirLongitude == 0.0d)) {

                if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getParseGeoPoint("location") != null) {
                    Constants.latitude = ParseUser.getCurrentUser().getParseGeoPoint("location").getLatitude();
                    Constants.longitude = ParseUser.getCurrentUser().getParseGeoPoint("location").getLongitude();

                    Log.d(TAG, "Got Location from ParseUser - Latitude - " + theirLatitude +
                            ", Longitude - " + theirLongitude);
                } else if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().
                        getString("country") != null &&
                        ParseUser.getCurrentUser().getString("country").length() > 0) {
                    // Try fetch user country first
                    getCoordsFromCountry(ctx, ParseUser.getCurrentUser()
                            .getString("country"));
                } else if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().
                        getString("bank_country") != null &&
                        ParseUser.getCurrentUser().getString("bank_country").length() > 0) {
                    // User country is empty try with user bank country
                    getCoordsFromCountry(ctx, ParseUser.getCurrentUser()
                            .getString("bank_country"));
                } else {
                    // Set coords to 0.0d only if last known location was not fetched
                    if (!hasLastKnownLocation()) {
                        Constants.latitude = 0.0d;
                        Constants.longitude = 0.0d;
                    }
                }

            } else {
                Log.d(TAG, "Got Location from device - Latitude - " + theirLatitude +
                        ", Longitude - " + theirLongitude);
                Constants.latitude = theirLatitude;
                Constants.longitude = theirLongitude;
            }

            // Fires on both branches, after Constants has been written, including when the
            // fallback left zeros. Geocoder lookups block, so country coordinates are already set
            // when the callback runs.
            if (eventCallback != null) {
                Log.d(TAG, "has callback, activate it..");
                eventCallback.continueLoad(Constants.CALLBACK.GPS_ACTIVATED.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this has side effects. When the user has a stored point other than (0, 0),
     * it copies that point into Constants and seeds the static location if that is still null. It
     * never clears anything when it returns false.
     */
    public static boolean hasLastKnownLocation() {
        boolean hasLocation = false;

        if (ParseUser.getCurrentUser() != null &&
                ParseUser.getCurrentUser().getParseGeoPoint("location") != null &&
                (ParseUser.getCurrentUser().getParseGeoPoint("location").getLatitude() != 0.0d ||
                        ParseUser.getCurrentUser().getParseGeoPoint("location").getLongitude() != 0.0d)) {
            hasLocation = true;
        }

        if (hasLocation) {
            Constants.latitude = ParseUser.getCurrentUser().getParseGeoPoint("location").getLatitude();
            Constants.longitude = ParseUser.getCurrentUser().getParseGeoPoint("location").getLongitude();

            if (LocationHelper.location == null && (Constants.latitude != 0.0d || Constants.longitude != 0.0d)) {
                LocationHelper.location = AndExMapHelper.locationInstance(Constants.latitude, Constants.longitude);
            }
        }

        Log.d(TAG, "hasLastKnownLocation - " + hasLocation);
        return hasLocation;
    }

    /**
     * The flags reflect the last getLocation call. Because of short-circuit evaluation, the side
     * effects of hasLastKnownLocation run only when both flags are false.
     */
    public static boolean canGetAnyLocation() {
        return isGPSEnabled || isNetworkEnabled || hasLastKnownLocation();
    }

    /**
     * Geocodes the name and takes the first match into Constants. It returns true only when it
     * also schedules saving that point onto a user whose point is null or (0, 0); coordinates
     * found for a user who already has a point return false. An IOException leaves Constants
     * untouched.
     */
    public static boolean getCoordsFromCountry(Context ctx, String country) {
        try {
            List<Address> addr = new Geocoder(ctx).getFromLocationName(country, 1);
            if (addr.size() > 0){
                Constants.latitude = addr.get(0).getLatitude();
                Constants.longitude = addr.get(0).getLongitude();

                Log.d(TAG, "Got Location from country - Latitude - " + Constants.latitude +
                        ", Longitude - " + Constants.longitude);

                // Since && binds tighter than ||, this reads as: the point is null, or both of its
                // coordinates are zero.
                if (ParseUser.getCurrentUser().getParseGeoPoint("location") == null ||
                        ParseUser.getCurrentUser().getParseGeoPoint("location").getLatitude() == 0.0d &&
                                ParseUser.getCurrentUser().getParseGeoPoint("location").getLongitude() == 0.0d) {
                    ParseUser.getCurrentUser().put("location",
                            new ParseGeoPoint(Constants.latitude, Constants.longitude));
                    // The save runs in the background, so returning true means the save was
                    // scheduled, not that it succeeded.
                    ParseUser.getCurrentUser().saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                Log.d(TAG, "saved user coords from country");
                            } else {
                                e.printStackTrace();
                            }
                        }
                    });

                    return true;
                } else {
                    return false;
                }

            } else {
                // Set coords to 0.0d only if last known location was not fetched
                if (!hasLastKnownLocation()) {
                    Constants.latitude = 0.0d;
                    Constants.longitude = 0.0d;
                }

                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Joins the parts that are present as "Locality, ST Postal, Country". For example, Austin, TX,
     * 78701 and United States give "Austin, TX 78701, United States"; without a locality it gives
     * "TX 78701, United States". An empty result list or any failure gives the placeholder, but an
     * address with no usable parts gives "".
     */
    public static String getCountryAddressFromCoords(Context ctx, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
            String desc = "";

            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

                if (!addresses.isEmpty()) {
                    Address address = addresses.get(0);

                    if (address.getLocality() != null)
                        desc += address.getLocality();

                    // getUSStateCode re-scans the address lines on each of up to three calls here;
                    // each call gives the same result for the same address.
                    if (getUSStateCode(address) != null) {
                        if (desc.length() > 0) {
                            desc += ", " + getUSStateCode(address);
                        } else {
                            desc = getUSStateCode(address);
                        }
                    }

                    if (address.getPostalCode() != null) {
                        if ((desc != null ? desc.length() : 0) > 0) {
                            desc += " " + address.getPostalCode();
                        } else {
                            desc = address.getPostalCode();
                        }
                    }

                    if (address.getCountryName() != null) {
                        if (desc.length() > 0) {
                            desc += ", " + address.getCountryName();
                        } else {
                            desc = address.getCountryName();
                        }
                    }

                    Log.d("Get Address", "Address - " + desc);
                } else {
                    return Constants.ADDRESS_PLACEHOLDER;
                }
            } catch (Exception e) {
                return Constants.ADDRESS_PLACEHOLDER;
            }

            return desc;
        } catch (Exception e) {
            e.printStackTrace();
            return Constants.ADDRESS_PLACEHOLDER;
        }
    }

    /**
     * The coordinate country is computed before the user's own field is checked, so a user without
     * a stored point throws and gets 0. A non-empty "country" field decides alone: if it matches
     * no entry, the coordinates are not tried. A result of 0 means either the first entry or no
     * match.
     */
    public static int getCountryIndex(Context ctx, ParseUser user) {
        try {
            Log.d(TAG, "setCountryToSpinner");
            String country = LocationHelper.getCountryFromCoords(
                    ctx, user.getParseGeoPoint("location").getLatitude(),
                    user.getParseGeoPoint("location").getLongitude());

            if (user.getString("country") != null &&
                    user.getString("country").length() > 0) {
                // Try fetch user country first
                for (int i = 0; i < CountryDetailsObject.country.length; i++) {
                    if (CountryDetailsObject.country[i].equalsIgnoreCase(
                            user.getString("country"))) {
                        return i;
                    }
                }
            } else if (!country.equalsIgnoreCase(Constants.ADDRESS_PLACEHOLDER)) {
                // User country is empty try with the country of the coords
                for (int i = 0; i < CountryDetailsObject.country.length; i++) {
                    if (CountryDetailsObject.country[i].equalsIgnoreCase(
                            country)) {
                        return i;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return 0;
    }

    /**
     * Returns the country name of the first result, or "" when the name is null. An empty list or
     * any geocoder failure gives the placeholder.
     */
    public static String getCountryFromCoords(Context ctx, double latitude, double longitude) {
        try {
            Geocoder geocoder = new Geocoder(ctx, Locale.getDefault());
            String desc = "";

            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                Address address = addresses.get(0);

                if (!addresses.isEmpty()) {

                    if (address.getCountryName() != null)
                        desc = address.getCountryName();

                    Log.d("Get Address", "Country - " + desc);
                } else {
                    return Constants.ADDRESS_PLACEHOLDER;
                }
            } catch (Exception e) {
                return Constants.ADDRESS_PLACEHOLDER;
            }

            return desc;
        } catch (Exception e) {
            e.printStackTrace();
            return Constants.ADDRESS_PLACEHOLDER;
        }
    }

    /**
     * Joins the address lines, each prefixed by a space, and only goes on if the uppercased text
     * contains "USA". It then looks for space-delimited two-letter tokens before the first "USA"
     * and keeps the last one. For example, " Austin, TX 78701, USA" gives "TX". Otherwise it
     * returns null.
     */
    private static String getUSStateCode(Address address) {
        try {
            String geoApiData = "";

            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (address.getAddressLine(i) != null)
                    geoApiData += " " + address.getAddressLine(i);
            }

            // match a two letter state code
            Pattern p = Pattern.compile(" [A-Z]{2} ");

            if (geoApiData.toUpperCase().indexOf("USA") != -1) {
                Matcher m = p.matcher(geoApiData.toUpperCase()
                        .substring(0, geoApiData.toUpperCase().indexOf("USA")));

                String stateCode = null;
                while (m.find())
                    stateCode = m.group().trim();


                return stateCode;
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Compares against each ISO code's country name in the default locale, exactly and
     * case-sensitively. For example, "France" gives "FR" under an English locale. It returns ""
     * when nothing matches.
     */
    public static String getCountryCode(String country) {
        for (String code : Locale.getISOCountries()) {
            Locale locale = new Locale("", code);
            if (locale.getDisplayCountry().equals(country)) {
                return code;
            }
        }
        return "";
    }

    /**
     * "locales" and "names" are read as parallel lists matched by position. An unknown locale
     * gives index -1, the lookup throws, and the method returns null.
     */
    public static String getCountryName(String country) {
        try {
            return Constants.LANGUAGES.get("names")
                    .get(Constants.LANGUAGES.get("locales").indexOf(country));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Each entry is a [longitude, latitude] pair of strings, turned into LatLng(latitude,
     * longitude). A parse error stops the loop and returns the points read so far.
     */
    private static ArrayList<LatLng> getLatLngFromJson() {
        ArrayList<LatLng> polygon = new ArrayList<>();

        try {
            JSONArray coordinates = JsonHelper.getCountryJson().getJSONArray("coordinates");

            for (int i = 0; i < coordinates.length(); i++) {
                JSONArray point = coordinates.getJSONArray(i);
                LatLng position = new LatLng(Double.parseDouble(point.getString(1)),
                        Double.parseDouble(point.getString(0)));

                polygon.add(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return polygon;
    }

    /**
     * Even-odd rule: a ray is cast toward increasing longitude from the point, and each edge
     * between consecutive vertices that it crosses is counted. An empty or failed polygon gives 0
     * crossings, so the answer is false.
     */
    public static boolean isPointInPolygon(LatLng tap) {
        ArrayList<LatLng> vertices = getLatLngFromJson();

        int intersectCount = 0;
        for (int j = 0; j < vertices.size() - 1; j++) {
            if (rayCastIntersect(tap, vertices.get(j), vertices.get(j + 1))) {
                intersectCount++;
            }
        }

        Log.d(TAG, "Is coordinate in Israel - " + (intersectCount % 2 == 1)); // odd = inside, even = outside;
        return intersectCount % 2 == 1;
    }

    /**
     * The edge is rejected when both ends are above or below the point's latitude, or both are
     * west of it. Otherwise the crossing longitude is solved from the line through the two ends.
     * For A at (lat 0, lon 1), B at (lat 2, lon 3) and the point at (lat 1, lon 0): m = 1, bee =
     * -1, x = 2 > 0, so it counts.
     */
    private static boolean rayCastIntersect(LatLng tap, LatLng vertA, LatLng vertB) {
        double aY = vertA.latitude;
        double bY = vertB.latitude;
        double aX = vertA.longitude;
        double bX = vertB.longitude;
        double pY = tap.latitude;
        double pX = tap.longitude;

        if ((aY > pY && bY > pY) || (aY < pY && bY < pY)
                || (aX < pX && bX < pX)) {
            return false; // a and b can't both be above or below pt.latitude, nor both
        }

        // to the left
        if (aX == bX) {
            return aX > pX; // a vertical edge has no slope
        }
        double m = (aY - bY) / (aX - bX); // Rise over run
        double bee = (-aX) * m + aY; // y = mx + b
        double x = (pY - bee) / m; // algebra is neat!

        return x > pX;
    }

    /**
     * usedRange is in kilometres on a 6,378,000 m sphere, and the result is {north-east,
     * south-west}. For 10 km at the equator both offsets are about 0.0898°. At latitude 60 the
     * longitude offset doubles to about 0.1797°, because it is divided by cos(latitude). Null
     * coordinates centre the box on (0, 0), and any exception gives null.
     */
    public static ParseGeoPoint[] createGeoBoxFromLocationAndRadius(
            ParseGeoPoint myCoords, double usedRange) {
        try {
            double myLatitude = 0.0d, myLongitude = 0.0d;

            if (myCoords != null) {
                myLatitude = myCoords.getLatitude();
                myLongitude = myCoords.getLongitude();
            }

            Log.d(TAG, "User Lat - " + myLatitude);
            Log.d(TAG, "User Lon - " + myLongitude);

            ParseGeoPoint neCoords, swCoords; // Instances of geo point
            // objects
            double oldLat = myLatitude;
            double oldLng = myLongitude;

            // Calculate a box around the point, usedRange is in km
            double lonOffset = Math.asin(usedRange * 1000
                    / (Math.cos(oldLat * Math.PI / 180.0) * 6378000)) * 180.0 / Math.PI;
            double latOffset = Math.asin(usedRange * 1000 / 6378000) * 180.0 / Math.PI;

            double lat1 = oldLat + latOffset;
            double lat2 = oldLat - latOffset;
            double lon1 = oldLng - lonOffset;
            double lon2 = oldLng + lonOffset;

            neCoords = new ParseGeoPoint(lat1, lon2);

            Log.d(TAG, "neCoords Lat - " + lat1);
            Log.d(TAG, "neCoords Lon - " + lon2);

            swCoords = new ParseGeoPoint(lat2, lon1);

            Log.d(TAG, "swCoords Lat - " + lat2);
            Log.d(TAG, "swCoords Lon - " + lon1);

            return new ParseGeoPoint[]{neCoords, swCoords};
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Looks only at enabled providers and keeps the cached fix with the smallest accuracy radius;
     * it returns null when none has a fix. It also reassigns locationManager from the application
     * context, and the permission check only logs.
     */
    private Location getLastKnownLocation(Context ctx) {
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "No Location Permission");
        }

        locationManager = (LocationManager) ctx.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;

        for (String provider : providers) {
            @SuppressLint("MissingPermission") Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                // Keep the most accurate last known location
                bestLocation = l;
            }
        }

        return bestLocation;
    }
}
