/*
 * Holds the text of one example search as a plain string, with no link to other rows.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * An example search shown with the organization.
 */
@Entity
public class SearchExamplePosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
