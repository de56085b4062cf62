package ru.cyneza.utils;

import java.util.Base64;

/**
 * Base64 text of bytes and back.
 */
public class EncodingUtils {

    public static String toBase64String(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] base64ToArray(String text) {
        return Base64.getDecoder().decode(text);
    }
}
