/*
 * Adds no fields; only the entity type tells this size apart from StartSearchBannerPosition.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A start search banner of normal size.
 */
@Entity
public class StartSearchBannerPositionNormal extends StartSearchBannerPosition {
    private static final long serialVersionUID = 1L;
}
