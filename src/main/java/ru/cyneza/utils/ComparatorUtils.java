/*
 * A null-ordering step for comparators, which lets a caller settle the null cases before comparing
 * values.
 */
package ru.cyneza.utils;

/**
 * Comparison helpers.
 */
public final class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Orders nulls first: 0 when both are null, -1 when only a is, 1 when only b is, and null when
     * neither is, so that the caller compares the values themselves.
     */
    public static Integer compareByNull(Object a, Object b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        // Null tells the caller to go on and compare the values, e.g. with a.compareTo(b).
        return null;
    }
}
