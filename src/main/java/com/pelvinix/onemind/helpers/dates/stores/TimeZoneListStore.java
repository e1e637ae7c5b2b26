package com.pelvinix.onemind.helpers.dates.stores;

import java.util.TimeZone;

/**
 * Picks a time zone for a position from the zones the system knows, by longitude alone: the
 * zone whose standard offset is nearest to the solar offset (15 degrees per hour). Borders and
 * daylight rules of the real zone at that point are not known here.
 */
public class TimeZoneListStore {

    private final String[] zoneIds = TimeZone.getAvailableIDs();

    public TimeZone nearestTimeZone(double latitude, double longitude) {
        long solarOffset = Math.round(longitude / 15.0 * 60) * 60 * 1000;
        TimeZone nearest = TimeZone.getTimeZone("UTC");
        long bestDistance = Math.abs(solarOffset);
        for (String id : zoneIds) {
            TimeZone zone = TimeZone.getTimeZone(id);
            long distance = Math.abs(zone.getRawOffset() - solarOffset);
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = zone;
            }
        }
        return nearest;
    }
}
