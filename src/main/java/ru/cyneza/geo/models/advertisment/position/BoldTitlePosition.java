/*
 * A position with no fields; its entity type alone marks a bold title.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

@Entity
public class BoldTitlePosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;
}
