/*
 * Stand-in for the unserved AndExMapHelper library: static marker bookkeeping on a GoogleMap.
 * Markers are kept by their location, each with a status key naming one of the drawables given to
 * setDrawableStatuses; a separate marker shows the current location. The map itself is Google's
 * host: while there is none (null), only the bookkeeping is kept.
 */
package ir.androidexception.andexmaphelper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All state is static and shared across callers, and the public methods that touch it synchronize
 * on the class. Init resets the bookkeeping, so it must precede adding markers. Entries are keyed
 * by the "latitude,longitude" text, so distinct Location objects with equal coordinates address
 * one marker. changeStatus ignores unknown locations, and it keeps the old icon when the status
 * key has no drawable. Icons are drawn into a bitmap at the drawable's intrinsic size, or 48 px
 * per side when that size is zero or negative. GPS updates from Init move the current-location
 * marker through changeCurrentLocation.
 */
public class AndExMapHelper {

    private static class Entry {
        Location location;
        String title;
        String snippet;
        String status;
        Marker marker;
    }

    private static GoogleMap map;
    private static Location currentLocation;
    private static Marker currentMarker;
    private static HashMap<String, Drawable> drawableStatuses = new HashMap<>();
    private static final Map<String, Entry> entries = new LinkedHashMap<>();

    /**
     * Takes a (new) map; markers of an earlier map are forgotten. With a listener, and a location
     * permission granted, the GPS's updates (at most every minTimeMs / minDistanceM) become the
     * current location and are handed on to it.
     */
    @SuppressLint("MissingPermission")
    public static synchronized void Init(Context context, GoogleMap googleMap, final LocationListener listener,
                                         int minTimeMs, float minDistanceM) {
        map = googleMap;
        entries.clear();
        currentMarker = null;
        if (listener != null && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            try {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceM, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        changeCurrentLocation(location);
                        listener.onLocationChanged(location);
                    }
                });
            } catch (IllegalArgumentException | SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized void setDrawableStatuses(HashMap<String, Drawable> statuses) {
        drawableStatuses = statuses != null ? statuses : new HashMap<String, Drawable>();
    }

    public static synchronized Location getCurrentLocation() {
        return currentLocation;
    }

    /** Moves the current-location marker too, when one is shown. */
    public static synchronized void changeCurrentLocation(Location location) {
        currentLocation = location;
        if (currentMarker != null && location != null) {
            currentMarker.setPosition(latLng(location));
        }
    }

    public static synchronized void animateCamera(Location location, int zoom) {
        if (map != null && location != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng(location), zoom));
        }
    }

    public static synchronized void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        if (map != null) {
            map.setOnMarkerClickListener(listener);
        }
    }

    /** Puts (or replaces) the current-location marker; nothing while the location is unknown. */
    public static synchronized void showCurrentLocationOnMap(Context context, String title, String snippet, Drawable drawable) {
        if (currentMarker != null) {
            currentMarker.remove();
            currentMarker = null;
        }
        if (map != null && currentLocation != null) {
            currentMarker = map.addMarker(options(currentLocation, title, snippet, drawable));
        }
    }

    /** Removes every marker, the current-location one too. */
    public static synchronized void clearMap() {
        if (map != null) {
            map.clear();
        }
        entries.clear();
        currentMarker = null;
    }

    public static Location locationInstance(double latitude, double longitude) {
        Location location = new Location("AndExMapHelper");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** One marker per location: a marker already at that location is replaced. */
    public static synchronized void addMarker(Context context, Location location, String title, String snippet, String statusKey) {
        removeMarker(context, location);
        Entry entry = new Entry();
        entry.location = location;
        entry.title = title;
        entry.snippet = snippet;
        entry.status = statusKey;
        if (map != null) {
            entry.marker = map.addMarker(options(location, title, snippet, drawableStatuses.get(statusKey)));
        }
        entries.put(key(location), entry);
    }

    public static synchronized void changeStatus(Context context, Location location, String statusKey) {
        Entry entry = entries.get(key(location));
        if (entry == null) {
            return;
        }
        entry.status = statusKey;
        Drawable drawable = drawableStatuses.get(statusKey);
        if (entry.marker != null && drawable != null) {
            entry.marker.setIcon(icon(drawable));
        }
    }

    public static synchronized void removeMarker(Context context, Location location) {
        Entry entry = entries.remove(key(location));
        if (entry != null && entry.marker != null) {
            entry.marker.remove();
        }
    }

    private static String key(Location location) {
        return location.getLatitude() + "," + location.getLongitude();
    }

    private static LatLng latLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    private static MarkerOptions options(Location location, String title, String snippet, Drawable drawable) {
        MarkerOptions options = new MarkerOptions().position(latLng(location)).title(title).snippet(snippet);
        return drawable != null ? options.icon(icon(drawable)) : options;
    }

    private static BitmapDescriptor icon(Drawable drawable) {
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
