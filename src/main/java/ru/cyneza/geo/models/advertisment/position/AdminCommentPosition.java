/*
 * A position that adds no fields, so its entity type alone marks it.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

@Entity
public class AdminCommentPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;
}
