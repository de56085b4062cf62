/*
 * Like BannerInCardPosition it adds no fields; only its entity type sets this slot apart.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * The second banner in the organization's card.
 */
@Entity
public class BannerInCardPositionN2 extends BannerPosition {
    private static final long serialVersionUID = 1L;
}
