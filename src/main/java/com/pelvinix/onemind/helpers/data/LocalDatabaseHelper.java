package com.pelvinix.onemind.helpers.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Small key/value store kept across runs in SharedPreferences. Missing keys read as null, false,
 * 0 or an empty list.
 */
public class LocalDatabaseHelper {

    private static final String PREFERENCES_NAME = "onemind_local_database";
    private static final String LIST_SEPARATOR = ",";

    private final SharedPreferences preferences;

    public LocalDatabaseHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    /**
     * Lists are kept as one comma-separated string under the key.
     */
    public ArrayList<Integer> getListInt(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        String stored = preferences.getString(key, "");
        if (!TextUtils.isEmpty(stored)) {
            for (String item : stored.split(LIST_SEPARATOR)) {
                list.add(Integer.parseInt(item.trim()));
            }
        }
        return list;
    }
}
