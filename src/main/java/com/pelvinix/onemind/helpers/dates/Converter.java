package com.pelvinix.onemind.helpers.dates;

import com.pelvinix.onemind.helpers.dates.stores.TimeZoneListStore;

import java.util.TimeZone;

/**
 * Turns a position into a time zone through the given store. One converter is kept per store
 * class.
 */
public class Converter {

    private static Converter instance;
    private final TimeZoneListStore store;

    private Converter(TimeZoneListStore store) {
        this.store = store;
    }

    public static synchronized Converter getInstance(Class<? extends TimeZoneListStore> storeClass) {
        if (instance == null || instance.store.getClass() != storeClass) {
            try {
                instance = new Converter(storeClass.newInstance());
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot create store " + storeClass, e);
            }
        }
        return instance;
    }

    public TimeZone getTimeZone(double latitude, double longitude) {
        return store.nearestTimeZone(latitude, longitude);
    }
}
