/*
 * Lists an organization under one more tag, given as a link to a Tag row.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.Tag;

/**
 * The organization is also listed under this tag.
 */
@Entity
public class AdditionalTagPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Optional in the mapping, so a position may be saved without a tag.
     */
    @ManyToOne
    private Tag tag;

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }
}
