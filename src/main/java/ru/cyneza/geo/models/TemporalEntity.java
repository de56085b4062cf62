package ru.cyneza.geo.models;

/**
 * An entity that records both when it was created and when it was last updated.
 */
public interface TemporalEntity extends EntityWithCreatedAtDate, EntityWithUpdatedAtDate {
}
