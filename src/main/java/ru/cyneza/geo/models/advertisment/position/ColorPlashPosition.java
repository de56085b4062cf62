/*
 * Holds one highlight colour for a position.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * The organization is highlighted in the lists with a colour.
 */
@Entity
public class ColorPlashPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    /**
     * The highlight colours, each with the key the desktop knows it by.
     */
    public enum Color {
        /**
         * Keys run from 1 to 4, and OffersTagPosition.OFFERS_COLOR uses 5, so a new colour needs a
         * key other than 1 to 5.
         */
        YELLOW(1), GREEN(2), BLUE(3), RED(4);

        private final int key;

        private Color(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }

    /**
     * Stored by constant name, not by key, so keys can change without touching rows, but names
     * cannot.
     */
    @Enumerated(EnumType.STRING)
    private Color color;

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
