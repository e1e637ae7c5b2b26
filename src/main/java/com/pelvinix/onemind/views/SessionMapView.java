/*
 * Shows attendee positions on a Google map inside an inflated layout and cycles their marker
 * images through seven light drawables. The host calls onCreate with a fragment manager that holds
 * the map fragment, then hands the GoogleMap it receives to onMapReady, which sets up
 * AndExMapHelper and registers the status_0 to status_6 drawables. addMarkers places one marker
 * per other attendee and starts a loop, posted on this view every 120 ms, that advances the shared
 * status field and restyles the markers. Hiding the view clears the map and stops the loop;
 * showing it again restarts the loop.
 */
package com.pelvinix.onemind.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.pelvinix.onemind.R;
import com.pelvinix.onemind.activities.AdvancedActivity;
import com.pelvinix.onemind.helpers.ui.ImageEditingHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import ir.androidexception.andexmaphelper.AndExMapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionMapView extends RelativeLayout {

    private static String TAG = SessionMapView.class.getName();

    private ImageView close = null;
    /**
     * Single reusable task for the marker animation; it is created lazily by
     * markerStatusAnimationLoop and removed whenever the view is hidden or only the current user
     * remains.
     */
    private Runnable statusUpdateRunnable;
    /**
     * Copy of the last list passed to addMarkers; it stays null until then, which makes
     * changeMarkerStatus and onDestroy return early.
     */
    private List<ParseUser> attanders = null;
    /**
     * Index of the drawable key currently shown, from 0 to 6; both the animation runnable and
     * changeMarkerStatus read and write it.
     */
    private int status = 0;

    public SessionMapView(Context context) {
        super(context);
        init();
    }

    public SessionMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SessionMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates view_map into this layout, so the map fragment and the close button must be
        // present in that layout.
        inflate(getContext(), R.layout.view_map, SessionMapView.this);

        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Hiding triggers onVisibilityChanged, which clears the map and stops the
                    // animation loop.
                    setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Must run before any map use. The map fragment with id map is looked up in the given manager,
     * and the callback receives the GoogleMap asynchronously; any failure, such as a missing
     * fragment, is only logged.
     */
    public void onCreate(FragmentManager fragmentManager, OnMapReadyCallback callback) {
        try {

            Log.d(TAG, "onCreate");

            SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the GoogleMap delivered to the callback from onCreate, and must finish before
     * addMarkers, because the markers use the status keys registered here.
     */
    public void onMapReady(GoogleMap googleMap) {
        try {

            Log.d(TAG, "onMapReady");

            AndExMapHelper.Init(getContext(), googleMap, null, 0, 0F);
            // Init map style
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));
            // Activity statuses
            AndExMapHelper.setDrawableStatuses(new HashMap<String, Drawable>() {{

                // Keys status_0 to status_6 map to the seven light images; the loop builds the
                // names as "status_" + status, so its range must match this map.
                put("status_0", ImageEditingHelper.resizeAlertImage(getContext(), R.mipmap.light_1));
                put("status_1", ImageEditingHelper.resizeAlertImage(getContext(), R.mipmap.light_2));
                put("status_2", ImageEditingHelper.resizeAlertImage(getContext(), R.mipmap.light_3));
                put("status_3", ImageEditingHelper.resizeAlertImage(getContext(), R.mipmap.light_4));
                put("status_4", ImageEditingHelper.resizeAlertImage(getContext(), R.mipmap.light_5));
                put("status_5", ImageEditingHelper.resizeAlertImage(getContext(), R.mipmap.light_6));
                put("status_6", ImageEditingHelper.resizeAlertImage(getContext(), R.mipmap.light_7));
            }});

            AndExMapHelper.animateCamera(AndExMapHelper.getCurrentLocation(), 2);
            AndExMapHelper.setOnMarkerClickListener(null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onLocationChanged() {

        Log.d(TAG, "onLocationChanged");

        try {
            // Redraws the current user's position with the empty app icon; the title and snippet
            // are fixed texts.
            Drawable currentLocationDrawable = ImageEditingHelper.resizeUseMarkerImage(getContext(), R.drawable.one_mind_icon_empty);
            AndExMapHelper.showCurrentLocationOnMap(getContext(), "Title", "Snippet", currentLocationDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMarkers(List<ParseUser> newAttanders, boolean isSession) {
        Log.d(TAG, "addMarkers");
        try {

            // The map is cleared before the null check, so passing null removes all markers
            // without drawing new ones.
            AndExMapHelper.clearMap();

            if (newAttanders == null) {
                return;
            }
            attanders = new ArrayList<>(newAttanders);
            Log.d(TAG, "newAttanders: " + newAttanders.size());
            // A list holding only the current user draws nothing and cancels the pending animation
            // step.
            if (attanders.size() == 1 && attanders.get(0).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                try {
                    removeCallbacks(statusUpdateRunnable);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            for (int i = 0; i < attanders.size(); i++) {
                // Null entries and the current user get no marker; attendees without a location
                // are skipped below.
                if (attanders.get(i) == null || attanders.get(i).getObjectId().equals(ParseUser.getCurrentUser().getObjectId())) {
                    continue;
                } else {
                    try {

                        ParseGeoPoint location = attanders.get(i).getParseGeoPoint("location");
                        if (location != null) {
                            Location markerLocation = AndExMapHelper.locationInstance(location
                                    .getLatitude(), location
                                    .getLongitude());
                            // New markers start at status_0 and are labelled with the user's name
                            // field.
                            AndExMapHelper.addMarker(getContext(), markerLocation, attanders.get(i).getString("name"), "", "status_0");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Starts or restarts the animation even when no marker was added.
            markerStatusAnimationLoop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the shared status and restyles the markers; it is ignored before the first addMarkers.
     */
    public void changeMarkerStatus(int newStatus) {
        Log.v(TAG, "changeMarkerStatus: " + newStatus);
        if (attanders == null) {
            return;
        }
        status = newStatus;
        changeMarkerStatus();
    }

    public void changeMarkerStatus() {
        if (attanders == null) {
            return;
        }
        for (int i = 0; i < attanders.size(); i++) {
            // Skips null entries, and skips the current user when they are the only attendee or
            // have no location; any other entry with a location is restyled.
            if (attanders.get(i) == null || (((attanders.size() == 1) ||
                    (attanders.get(i).getParseGeoPoint("location") == null))
                    && attanders.get(i).getObjectId().equals(ParseUser.getCurrentUser().getObjectId()))) {
                continue;
            } else {
                try {

                    ParseGeoPoint location = attanders.get(i).getParseGeoPoint("location");
                    if (location != null) {

                        Location markerLocation = AndExMapHelper.locationInstance(location
                                .getLatitude(), location
                                .getLongitude());
                        AndExMapHelper.changeStatus(getContext(), markerLocation, "status_" + status);
                        // Reposting once per restyled marker still leaves a single pending run,
                        // because markerStatusAnimationLoop removes the runnable before posting
                        // it. If no entry has a location, nothing is posted and the loop stops.
                        markerStatusAnimationLoop();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Schedules the next animation step on this view's handler 120 ms ahead, replacing any step
     * still pending.
     */
    public void markerStatusAnimationLoop() {
        try {

            Log.v(TAG, "markerStatusAnimationLoop");

            if (statusUpdateRunnable == null) {
                statusUpdateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Advances status through 0 to 6 and wraps: 5 becomes 6, then 6
                            // becomes 0, matching the seven keys from onMapReady.
                            if (status > 5) {
                                status = 0;
                            } else {
                                status++;
                            }
                            // changeMarkerStatus reposts this runnable, which keeps the loop
                            // going.
                            changeMarkerStatus(status);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }
            try {
                removeCallbacks(statusUpdateRunnable);

            } catch (Exception e) {
                e.printStackTrace();
            }
            postDelayed(statusUpdateRunnable, 120L);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Clear the map and remove the attenders' markers
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        // After clearMap, each attendee's marker is also removed, looked up by the attendee's
        // stored location.
        AndExMapHelper.clearMap();
        if (attanders == null) {
            return;
        }
        Log.d(TAG, "attanders: " + attanders.size());
        for (int i = 0; i < attanders.size(); i++) {
            if (attanders.get(i) == null) {
                continue;
            } else {
                try {
                    ParseGeoPoint location = attanders.get(i).getParseGeoPoint("location");
                    Location markerLocation = AndExMapHelper.locationInstance(location.getLatitude(), location
                            .getLongitude());
                    AndExMapHelper.removeMarker(getContext(), markerLocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // GONE clears the map and cancels the loop. VISIBLE only restarts the loop, so cleared
        // markers come back only through addMarkers; INVISIBLE does neither.
        if (visibility == View.GONE) {
            try {
                AndExMapHelper.clearMap();
                removeCallbacks(statusUpdateRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (visibility == View.VISIBLE) {
            markerStatusAnimationLoop();
        }
    }

    /**
     * Walks the chain of ContextWrapper base contexts until it reaches an Activity, which it casts
     * to AdvancedActivity; returns null if the chain ends without one.
     */
    private AdvancedActivity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (AdvancedActivity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }
}
