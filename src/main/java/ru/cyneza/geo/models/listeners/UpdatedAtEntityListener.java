/*
 * JPA listener that writes the current time into updatedAt before every insert and every update.
 */
package ru.cyneza.geo.models.listeners;

import java.util.Date;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import ru.cyneza.geo.models.EntityWithUpdatedAtDate;

/**
 * Stamps the update date of an EntityWithUpdatedAtDate on insert and on every update.
 */
public class UpdatedAtEntityListener {
    @PrePersist
    @PreUpdate
    public void touch(Object entity) {
        // Unlike the created-at listener there is no null test, so any date the caller set is
        // always overwritten.
        if (entity instanceof EntityWithUpdatedAtDate) {
            ((EntityWithUpdatedAtDate) entity).setUpdatedAt(new Date());
        }
    }
}
