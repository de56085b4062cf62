/*
 * Adds no fields; only the entity type tells this size apart from StartSearchBannerPosition.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A start search banner of double size.
 */
@Entity
public class StartSearchBannerPositionDouble extends StartSearchBannerPosition {
    private static final long serialVersionUID = 1L;
}
