/*
 * Converts between bytes and Base64 text with the JDK encoder and decoder.
 */
package ru.cyneza.utils;

import java.util.Base64;

/**
 * Base64 text of bytes and back, in the URL-safe alphabet ("-" and "_" for "+" and "/"), so the
 * text can go into a link's path as it is.
 */
public class EncodingUtils {

    public static String toBase64String(byte[] data) {
        // The output keeps "=" padding: 1 byte gives 4 characters ending in "==".
        return Base64.getUrlEncoder().encodeToString(data);
    }

    public static byte[] base64ToArray(String text) {
        // Text with characters outside the alphabet throws IllegalArgumentException.
        return Base64.getUrlDecoder().decode(text);
    }
}
