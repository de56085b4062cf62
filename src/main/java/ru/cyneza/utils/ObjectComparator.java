/*
 * Compares two objects for equality without failing when the first one is null.
 */
package ru.cyneza.utils;

/**
 * Null-safe comparison of objects.
 */
public class ObjectComparator {

    /**
     * True when both are null or a equals b.
     */
    public static boolean equals(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }
}
