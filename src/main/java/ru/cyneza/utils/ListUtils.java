/*
 * Copies a list of any Number type into a new list of Longs, element by element, keeping order and
 * nulls.
 */
package ru.cyneza.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for lists.
 */
public class ListUtils {

    /**
     * The values as Longs in the same order, e.g. the BigInteger ids a native query returns. A
     * null element stays null.
     */
    public static List<Long> convertNumberToLong(List<? extends Number> numbers) {
        List<Long> result = new ArrayList<Long>(numbers.size());
        for (Number number : numbers) {
            // longValue truncates a fraction, so 2.9 becomes 2.
            result.add(number == null ? null : number.longValue());
        }
        return result;
    }
}
