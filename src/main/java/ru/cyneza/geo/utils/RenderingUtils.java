/*
 * Lightens or darkens colour strings. A string is parsed to a Color, its channels are scaled, and
 * the result is written back as "#rrggbb". Scaling treats the strictly brightest channel
 * specially, so the hue tends to stay recognisable. A channel pushed above 255 has its excess
 * spread over the other channels, keeping the sum of the channels the same and capping the top
 * channel at 255.
 */
package ru.cyneza.geo.utils;

import java.awt.Color;

import org.apache.commons.lang.StringUtils;

public class RenderingUtils {

    private static final int MAX_COLOR_VALUE = 0xFF;

    private RenderingUtils() {
    }

    private static Color scaleColor(Color color, double scale) {

        double scaleRed = scale;
        double scaleGreen = scale;
        double scaleBlue = scale;

        // To darken, the strictly dominant channel loses only half as much. With scale 0.8 it is
        // scaled by 0.9 and the others by 0.8. If two channels tie for the highest value, no
        // channel counts as dominant.
        if (scale < 1) {
            if (color.getRed() > color.getGreen() && color.getRed() > color.getBlue()) {
                scaleRed = 1 - (1 - scale) / 2;
            }

            if (color.getGreen() > color.getRed() && color.getGreen() > color.getBlue()) {
                scaleGreen = 1 - (1 - scale) / 2;
            }

            if (color.getBlue() > color.getRed() && color.getBlue() > color.getGreen()) {
                scaleBlue = 1 - (1 - scale) / 2;
            }
        } else {
            // To lighten, the other channels gain half as much as the dominant one. With scale 1.2
            // the dominant channel gets 1.2 and the rest get 1.1.
            if (color.getRed() > color.getGreen() && color.getRed() > color.getBlue()) {
                scaleGreen = 1 - (1 - scale) / 2;
                scaleBlue = 1 - (1 - scale) / 2;
            }

            if (color.getGreen() > color.getRed() && color.getGreen() > color.getBlue()) {
                scaleRed = 1 - (1 - scale) / 2;
                scaleBlue = 1 - (1 - scale) / 2;
            }

            if (color.getBlue() > color.getRed() && color.getBlue() > color.getGreen()) {
                scaleRed = 1 - (1 - scale) / 2;
                scaleGreen = 1 - (1 - scale) / 2;
            }
        }

        return scaleColor(color, scaleRed, scaleGreen, scaleBlue);
    }

    /**
     * A negative factor gives a negative channel, and the Color constructor rejects it with an
     * IllegalArgumentException.
     */
    private static Color scaleColor(Color color, double scaleRed, double scaleGreen, double scaleBlue) {
        double r = Math.round(color.getRed() * scaleRed);
        double g = Math.round(color.getGreen() * scaleGreen);
        double b = Math.round(color.getBlue() * scaleBlue);

        double max = Math.max(Math.max(r, g), b);

        if (max <= MAX_COLOR_VALUE) {
            return new Color((int) r, (int) g, (int) b);
        }

        double total = r + g + b;

        // If the sum exceeds 765, not even white could hold the brightness, so the result is
        // white.
        if (total > 3 * MAX_COLOR_VALUE) {
            return new Color(MAX_COLOR_VALUE, MAX_COLOR_VALUE, MAX_COLOR_VALUE);
        }

        // spread the overflow of the brightest channel over the others, keeping the total brightness
        double x = (3 * MAX_COLOR_VALUE - total) / (3 * max - total);
        // Example: r=300, g=100, b=50 gives a total of 450, x=315/450=0.7 and gray=45. The result
        // is (255, 115, 80), which still sums to 450.
        double gray = MAX_COLOR_VALUE - x * max;

        return new Color((int) (gray + x * r), (int) (gray + x * g), (int) (gray + x * b));
    }

    /**
     * "#ff8000" is read as hex and "16744448" as decimal; the alpha bits are ignored. A string
     * that is not a number throws NumberFormatException.
     */
    private static Color fromString(String colorString) {
        boolean isHex = colorString.startsWith("#");

        if (isHex) {
            colorString = colorString.replaceFirst("^\\#", "");
        }

        return new Color(Integer.parseInt(colorString, isHex ? 16 : 10), false);
    }

    private static String toHexString(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    public static String lighter(String hexColor, double scale) {
        return scaleColor(hexColor, 1 + scale);
    }

    public static String darker(String hexColor, double scale) {
        return scaleColor(hexColor, 1 - scale);
    }

    /**
     * A blank input returns "" without parsing. Otherwise the input is parsed, scaled and
     * formatted in lower case.
     */
    public static String scaleColor(String hexColor, double scale) {
        if (StringUtils.isBlank(hexColor)) {
            return "";
        }

        return toHexString(scaleColor(fromString(hexColor), scale));
    }
}
