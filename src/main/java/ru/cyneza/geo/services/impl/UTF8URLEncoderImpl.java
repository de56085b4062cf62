/*
 * Implements Tapestry's URLEncoder pair with java.net's form encoding in UTF-8, so decode gives
 * back what encode wrote.
 */
package ru.cyneza.geo.services.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.tapestry5.services.URLEncoder;

/**
 * Encodes the values put into URLs (page activation and event contexts) as UTF-8 percent escapes,
 * so Cyrillic text reads as in any other link ("Москва" gives "%D0%9C%D0%BE..."). null and "" keep
 * Tapestry's markers "$N" and "$B".
 */
public class UTF8URLEncoderImpl implements URLEncoder {

    private static final String ENCODED_NULL = "$N";
    private static final String ENCODED_BLANK = "$B";
    private static final String CHARSET = "UTF-8";

    @Override
    public String encode(String input) {
        // null and "" are handled before encoding. A real "$N" or "$B" string can't collide with
        // the markers, because URLEncoder writes "$" as "%24".
        if (input == null) {
            return ENCODED_NULL;
        }
        if (input.isEmpty()) {
            return ENCODED_BLANK;
        }
        try {
            return java.net.URLEncoder.encode(input, CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Java requires every JVM to support UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String decode(String input) {
        if (ENCODED_NULL.equals(input)) {
            return null;
        }
        if (ENCODED_BLANK.equals(input)) {
            return "";
        }
        try {
            // A "+" decodes to a space, which matches what encode writes for spaces.
            return URLDecoder.decode(input, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
