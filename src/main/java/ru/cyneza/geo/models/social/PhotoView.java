/*
 * View record whose subject is a Photo, set through the generic Viewable setter.
 */
package ru.cyneza.geo.models.social;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * A view of a photo.
 */
@Entity
public class PhotoView extends UserView {
    private static final long serialVersionUID = 1L;

    @ManyToOne(optional = false)
    private Photo subject;

    public Photo getSubject() {
        return subject;
    }

    @Override
    public void setSubject(Viewable<?> subject) {
        // Throws ClassCastException for a subject that is not a Photo.
        this.subject = (Photo) subject;
    }
}
