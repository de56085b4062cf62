/*
 * Stateless static helpers for address search input. parseAddress splits text into street and
 * building, removeGeoStopWords strips place-kind words before matching, and prepareForLike turns
 * text into a lowercase SQL LIKE prefix pattern.
 */
package ru.cyneza.geo.models.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Turns typed-in text into the parts of an address and into query patterns.
 */
public class StringToGeoObjectHelper {

    /**
     * Words that name the kind of a place rather than the place, e.g. "ул." in "ул. Ленина, д. 5".
     */
    private static final Set<String> GEO_STOP_WORDS = new HashSet<String>(Arrays.asList(
            "г", "гор", "город", "ул", "улица", "пр", "пр-т", "просп", "проспект", "пер", "переулок",
            "пл", "площадь", "б-р", "бул", "бульвар", "ш", "шоссе", "наб", "набережная", "проезд",
            "мкр", "микрорайон", "д", "дом", "корп", "стр"));

    /**
     * The street and the building number of an address.
     */
    public static class ParseResult {

        private final String street;
        private final String building;

        public ParseResult(String street, String building) {
            this.street = street;
            this.building = building;
        }

        public String getStreet() {
            return street;
        }

        public String getBuilding() {
            return building;
        }
    }

    /**
     * Splits "Ленина 12а" or "Ленина, 12а" into the street "Ленина" and the building "12а": the
     * building is the last word that starts with a digit, the street is the words before it. With
     * no such word the whole text is the street and the building is null.
     */
    public static ParseResult parseAddress(String address) {
        // Blank input, such as null or only spaces, yields both parts null.
        if (StringUtils.isBlank(address)) {
            return new ParseResult(null, null);
        }
        // Commas count as separators, so "Ленина, 12а" gives the words Ленина and 12а.
        String[] words = address.trim().split("[\\s,]+");
        // The loop stops at index 1, so the first word is never the building: "5 Ленина" gives
        // street "5 Ленина" and no building. An empty first word left by a leading comma is
        // likewise never passed to charAt.
        for (int i = words.length - 1; i > 0; i--) {
            if (Character.isDigit(words[i].charAt(0))) {
                String street = StringUtils.join(Arrays.copyOfRange(words, 0, i), " ");
                // The building takes every word from the match to the end. "Ленина 12 а" gives
                // building "12 а", while "Ленина 12 корп 2" gives street "Ленина 12 корп" and
                // building "2".
                return new ParseResult(street, StringUtils.join(Arrays.copyOfRange(words, i, words.length), " "));
            }
        }
        return new ParseResult(StringUtils.join(words, " "), null);
    }

    /**
     * Drops the words that only name the kind of a place (see GEO_STOP_WORDS), with or without a
     * trailing dot, ignoring case. Commas are kept.
     */
    public static String removeGeoStopWords(String text) {
        if (text == null) {
            return null;
        }
        List<String> kept = new ArrayList<String>();
        // Padding commas with spaces makes each comma its own token, so "Ленина," is checked as
        // Ленина followed by a separate comma.
        for (String word : text.trim().replace(",", " , ").split("\\s+")) {
            String bare = word.toLowerCase();
            if (bare.endsWith(".")) {
                bare = bare.substring(0, bare.length() - 1);
            }
            if (!GEO_STOP_WORDS.contains(bare)) {
                kept.add(word);
            }
        }
        // Rejoins the kept words and pulls commas back onto the previous word: "ул. Ленина, д. 5"
        // becomes "Ленина, 5".
        return StringUtils.join(kept, " ").replace(" ,", ",");
    }

    /**
     * The text lowercased as a LIKE prefix pattern: "Каф" becomes "каф%".
     */
    public static String prepareForLike(String text) {
        // Throws NullPointerException on null input. Any % or _ inside the text passes through and
        // acts as a wildcard.
        String result = text.trim().toLowerCase();
        return result.endsWith("%") ? result : result + "%";
    }
}
