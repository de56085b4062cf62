/*
 * Turns a database string of joined times into a sorted set of hour-and-minute strings.
 */
package ru.cyneza.geo.dao.utils;

import java.util.Set;
import java.util.TreeSet;

/**
 * Parses the hours of an event as the database joins them.
 */
public final class ParseHours {

    private ParseHours() {
    }

    /**
     * Times joined by ";" ("19:00:00;12:30:00") as a sorted set of "HH:mm" strings
     * ({"12:30", "19:00"}); null gives an empty set.
     */
    public static Set<String> parsingToSetInSrtringTime(String hours) {
        Set<String> result = new TreeSet<String>();
        if (hours == null) {
            return result;
        }
        for (String hour : hours.split(";")) {
            String time = hour.trim();
            if (time.isEmpty()) {
                continue;
            }
            // Longer entries keep only their first five characters, so "19:00:00" becomes "19:00".
            // Duplicates merge in the set. String order matches time order only for two-digit
            // hours.
            result.add(time.length() > 5 ? time.substring(0, 5) : time);
        }
        return result;
    }
}
