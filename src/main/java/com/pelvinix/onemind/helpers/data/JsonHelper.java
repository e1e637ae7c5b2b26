/*
 * Small JSON utilities. One reads a lat/lng pair and pans a map to it, and one builds the payload
 * describing a session being created. Another reads one string from a push payload, and the last
 * loads a polygon JSON bundled on the classpath. Each method catches every exception, prints it,
 * and returns null, a partial object or "" instead of throwing.
 */
package com.pelvinix.onemind.helpers.data;

import android.content.Context;
import android.util.Log;

import com.pelvinix.onemind.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;

import org.json.JSONObject;

public class JsonHelper {

    private static final String TAG = JsonHelper.class.getCanonicalName();

    private final static double studentRefundFee = .93;

    public static LatLng parseAddressFromUserJson(GoogleMap mMap, String userResponse){

        LatLng moveTo = null;

        try {
            JSONObject object = new JSONObject(userResponse);
            // getString coerces numbers to text, so both "32.1" and 32.1 parse. A missing key or
            // unparsable text lands in the catch and yields null.
            double lat = Double.parseDouble(object.getString("lat"));
            double lon = Double.parseDouble(object.getString("lng"));
            moveTo = new LatLng(lat,lon);
            // Animates over 150 ms with no callback. The camera moves only after both coordinates
            // have parsed.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(moveTo), 150, null);

        } catch (Exception e) {
            e.printStackTrace();
            moveTo = null;
        }

        return moveTo;
    }

    /**
     * accumulate turns a repeated key into an array, but each key is added once here, so every
     * value stays a scalar. If either coordinate is exactly 0, both are left out. Date and time
     * are added only together, as epoch milliseconds.
     */
    public static JSONObject createSessionCreationJson(Context context, String sSessionId, double latitude, double longitude, Date mCalendarResultDate, Date mClockResultDate, boolean isOld){
        JSONObject mJson = new JSONObject();

        try {
            mJson.accumulate(context.getString(R.string.push_object_id), sSessionId);
            mJson.accumulate("is_old_session", isOld);

            if(latitude != 0 && longitude != 0){
                mJson.accumulate("selected_creation_latitude", latitude);
                mJson.accumulate("selected_creation_longitude", longitude);
            }

            if(mCalendarResultDate != null && mClockResultDate != null) {
                mJson.accumulate("selected_creation_date", mCalendarResultDate.getTime());
                mJson.accumulate("selected_creation_time", mClockResultDate.getTime());
            }


        } catch (Exception e){
            e.printStackTrace();
        }

        return mJson;
    }

    public static String parsePushDataJsonByKey(String json, String key){
        String value = "";

        try {
            JSONObject mJson = new JSONObject(json);
            // optString returns "" for a missing key, so callers see "" both for an absent key and
            // for malformed JSON.
            Log.e(TAG, "Get " + key + "\n" + mJson.optString(key));
            value = mJson.optString(key);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    public static JSONObject getCountryJson(){
        JSONObject jsonContent = null;
        try {
            // The resource is looked up at the classpath root. If it is absent,
            // getResourceAsStream returns null, the reader constructor throws, and the method
            // returns null. Lines are joined without newlines, which JSON parsing does not need.
            BufferedReader r = new BufferedReader(new InputStreamReader(JsonHelper.class.getResourceAsStream("/israel_polygon.json")));
            StringBuilder total = new StringBuilder();
            for (String line; (line = r.readLine()) != null; ) {
                total.append(line);
            }
            r.close();
            jsonContent = new JSONObject(total.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonContent;
    }

}
