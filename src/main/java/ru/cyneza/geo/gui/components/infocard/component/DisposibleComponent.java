/*
 * Declares one dispose hook; JThumbnailComponent implements it to cancel its photo load.
 */
package ru.cyneza.geo.gui.components.infocard.component;

/**
 * A card part holding something to let go of when its card closes.
 */
public interface DisposibleComponent {

    void dispose();
}
