/*
 * Holds the keywords as one string.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * Search keywords of the organization, separated by commas.
 */
@Entity
public class KeywordPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as one unsplit string; nothing here separates the keywords.
     */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
