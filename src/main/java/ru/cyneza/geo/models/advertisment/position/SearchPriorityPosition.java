/*
 * Holds a priority rate and is also the base of the N2 to N5 levels, which inherit the rate.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * The organization comes higher in the search results, by its rate.
 */
@Entity
public class SearchPriorityPosition extends AdvertismentPosition {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integer, so an unset rate is null, not 0.
     */
    private Integer priorityRate;

    public Integer getPriorityRate() {
        return priorityRate;
    }

    public void setPriorityRate(Integer priorityRate) {
        this.priorityRate = priorityRate;
    }
}
