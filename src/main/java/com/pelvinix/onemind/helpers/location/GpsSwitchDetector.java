package com.pelvinix.onemind.helpers.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.pelvinix.onemind.helpers.data.Constants;
import com.pelvinix.onemind.helpers.ui.EventCallback;

/**
 * Receives PROVIDERS_CHANGED. When the GPS or network provider is on, it reports GPS_ACTIVATED to
 * the callback, as LocationHelper does once it has coordinates.
 */
public class GpsSwitchDetector extends BroadcastReceiver {

    private static final String TAG = GpsSwitchDetector.class.getName();

    private final EventCallback eventCallback;

    public GpsSwitchDetector(EventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationHelper.isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        LocationHelper.isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.d(TAG, "GPS - " + LocationHelper.isGPSEnabled + ", Network - " + LocationHelper.isNetworkEnabled);

        if ((LocationHelper.isGPSEnabled || LocationHelper.isNetworkEnabled) && eventCallback != null) {
            eventCallback.continueLoad(Constants.CALLBACK.GPS_ACTIVATED.getValue());
        }
    }
}
