/*
 * Adds no fields to BannerPosition; its entity type alone tells this slot apart.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A banner under the search results.
 */
@Entity
public class BottomSearchBannerPosition extends BannerPosition {
    private static final long serialVersionUID = 1L;
}
