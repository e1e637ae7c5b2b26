/*
 * Reports whether the device has no connected mobile or Wi-Fi network, using the per-type network
 * info from ConnectivityManager. The singleton accessor creates an instance on first call, but the
 * static check uses no instance state.
 */
package com.pelvinix.onemind.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

    private static NetworkHelper sInstance;
    private NetworkHelper(Context context) {

    }

    public static NetworkHelper getInstance(Context context) {

        if (sInstance == null)
            sInstance = new NetworkHelper(context);

        return sInstance;
    }

    /**
     * Returns false when the mobile or the Wi-Fi network is CONNECTED and true otherwise, so other
     * network types count as offline. A NullPointerException during the first check causes one
     * repeat of the same check, and any other exception reports offline.
     */
    public static boolean isNetworkOffline(Context context) {
        boolean outcome = false;

       try {
           ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

       // test for connection
       if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
               && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
               ) {
           outcome = false;
       } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
               && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
           outcome = false;
        } else {
           outcome = true;
       }
       } catch (NullPointerException e1) {
       //test again

           ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

           // test for connection
           if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                   && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                   ) {
               outcome = false;
           } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                   && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
               outcome = false;
           } else {
               outcome = true;
           }

       } catch (Exception e) {
           outcome = true;
       }

        return outcome;
    }
}
