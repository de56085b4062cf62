/*
 * Points a position at one offers configuration, whose tag and article are shared by all positions
 * that point to it.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * The organization is listed under the offers tag of its configuration and highlighted.
 */
@Entity
public class OffersTagPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    /**
     * The highlight colour key of an organization with offers (beside the keys of
     * ColorPlashPosition.Color).
     */
    public static final int OFFERS_COLOR = 5;

    /**
     * Optional in the mapping, so a position may exist without a configuration.
     */
    @ManyToOne
    private OffersTagConfiguration configuration;

    public OffersTagConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(OffersTagConfiguration configuration) {
        this.configuration = configuration;
    }
}
