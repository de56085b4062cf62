/*
 * Adds no fields to BannerPosition; its entity type alone tells this banner slot apart.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A banner in the organization's card.
 */
@Entity
public class BannerInCardPosition extends BannerPosition {
    private static final long serialVersionUID = 1L;
}
