/*
 * Maps an image MIME type to a file extension by stripping the "image/" prefix, any parameters and
 * an "x-" marker.
 */
package ru.cyneza.geo.web.utils;

/**
 * File extensions of image content types.
 */
public class ImageContentTypeHelper {

    /**
     * "jpg" for "image/jpeg", else the subtype ("image/png" gives "png"); null for a type that is
     * not an image.
     */
    public static String getExtension(String contentType) {
        // The prefix test is case-insensitive, so "IMAGE/PNG" is accepted. A null or non-image
        // type gives null.
        if (contentType == null || !contentType.toLowerCase().startsWith("image/")) {
            return null;
        }
        String subtype = contentType.substring("image/".length()).toLowerCase();
        // Parameters are dropped: "image/JPEG; q=1" becomes "jpeg" and then "jpg".
        int parameters = subtype.indexOf(';');
        if (parameters >= 0) {
            subtype = subtype.substring(0, parameters).trim();
        }
        if ("jpeg".equals(subtype) || "pjpeg".equals(subtype)) {
            return "jpg";
        }
        // "image/x-png" gives "png". Other subtypes pass unchanged, so "image/svg+xml" gives
        // "svg+xml".
        if (subtype.startsWith("x-")) {
            subtype = subtype.substring(2);
        }
        return subtype;
    }
}
