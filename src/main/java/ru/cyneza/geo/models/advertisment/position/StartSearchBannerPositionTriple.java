/*
 * Adds no fields; only the entity type tells this size apart from StartSearchBannerPosition.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A start search banner of triple size.
 */
@Entity
public class StartSearchBannerPositionTriple extends StartSearchBannerPosition {
    private static final long serialVersionUID = 1L;
}
