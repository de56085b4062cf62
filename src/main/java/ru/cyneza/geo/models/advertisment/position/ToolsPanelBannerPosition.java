/*
 * Adds no fields to BannerPosition; its entity type alone marks this slot.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * A banner in the tools panel.
 */
@Entity
public class ToolsPanelBannerPosition extends BannerPosition {
    private static final long serialVersionUID = 1L;
}
