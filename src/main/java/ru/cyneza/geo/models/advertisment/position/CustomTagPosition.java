/*
 * Gives the organization a tag of its own as free text.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A tag of the organization's own, by name.
 */
@Entity
public class CustomTagPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    /**
     * A plain string, not a link to a Tag row.
     */
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
