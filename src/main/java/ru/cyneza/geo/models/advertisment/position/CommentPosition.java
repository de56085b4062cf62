/*
 * Holds comment text and a flag for how it is shown.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A comment in the organization's card, shown always or on demand.
 */
@Entity
public class CommentPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    private String comment;

    /**
     * Boxed Boolean, so besides true and false it may be null when never set.
     */
    private Boolean showAlways;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getShowAlways() {
        return showAlways;
    }

    public void setShowAlways(Boolean showAlways) {
        this.showAlways = showAlways;
    }
}
