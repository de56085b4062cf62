/*
 * Static Swing helpers: text shortening measured with a FontMetrics, and running code on the event
 * dispatch thread.
 */
package ru.cyneza.geo.gui;

import java.awt.FontMetrics;

import javax.swing.SwingUtilities;

/**
 * Small helpers for the Swing components.
 */
public class JUtils {

    private static final String ELLIPSIS = "...";

    private JUtils() {
    }

    /**
     * Returns the text cut to the longest head that fits into maxWidth together with "...", or
     * the whole text when it fits. A width too small for "..." gives an empty string.
     */
    public static String getOptimalString(String text, FontMetrics metrics, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (metrics.stringWidth(text) <= maxWidth) {
            return text;
        }
        int end = text.length();
        // Trims one character at a time from the end until the head plus "..." fits. For "Hello",
        // where only "Hel..." fits, the result is "Hel..."; each removed character costs one width
        // measure.
        while (end > 0 && metrics.stringWidth(text.substring(0, end) + ELLIPSIS) > maxWidth) {
            end--;
        }
        // With no character left, "..." alone is returned if it fits.
        if (end == 0 && metrics.stringWidth(ELLIPSIS) > maxWidth) {
            return "";
        }
        return text.substring(0, end) + ELLIPSIS;
    }

    /**
     * Runs the task at once on the event dispatch thread, or queues it there from any other
     * thread.
     */
    public static void executeOrInvokeLater(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
