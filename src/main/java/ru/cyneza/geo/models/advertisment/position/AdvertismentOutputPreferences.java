/*
 * Sets how many positions of one class are shown at once, naming the class through its default
 * price row.
 */
package ru.cyneza.geo.models.advertisment.position;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.advertisment.AdvertismentPositionDefaultPrice;

/**
 * How many positions of one class are shown at once.
 */
@Entity
public class AdvertismentOutputPreferences extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Required, so every preference points to a default price row.
     */
    @ManyToOne(optional = false)
    private AdvertismentPositionDefaultPrice position;

    /**
     * A primitive int, so an unset count is stored as 0, not null.
     */
    private int outputCount;

    public AdvertismentPositionDefaultPrice getPosition() {
        return position;
    }

    public void setPosition(AdvertismentPositionDefaultPrice position) {
        this.position = position;
    }

    public int getOutputCount() {
        return outputCount;
    }

    public void setOutputCount(int outputCount) {
        this.outputCount = outputCount;
    }
}
