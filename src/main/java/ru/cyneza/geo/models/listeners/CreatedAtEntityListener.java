/*
 * JPA listener that fills createdAt just before an entity is first inserted.
 */
package ru.cyneza.geo.models.listeners;

import java.util.Date;

import javax.persistence.PrePersist;

import ru.cyneza.geo.models.EntityWithCreatedAtDate;

/**
 * Stamps the creation date of an EntityWithCreatedAtDate on insert, unless one is set.
 */
public class CreatedAtEntityListener {
    @PrePersist
    public void prePersist(Object entity) {
        // The instanceof test lets this listener sit on any entity; the null test keeps a date the
        // caller set before saving.
        if (entity instanceof EntityWithCreatedAtDate && ((EntityWithCreatedAtDate) entity).getCreatedAt() == null) {
            ((EntityWithCreatedAtDate) entity).setCreatedAt(new Date());
        }
    }
}
