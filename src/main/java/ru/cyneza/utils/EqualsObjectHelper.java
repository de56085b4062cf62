/*
 * A static helper for comparing two possibly null objects with equals.
 */
package ru.cyneza.utils;

/**
 * Null-safe equality.
 */
public final class EqualsObjectHelper {

    private EqualsObjectHelper() {
    }

    /**
     * True when both are null or a equals b.
     */
    public static boolean isEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
