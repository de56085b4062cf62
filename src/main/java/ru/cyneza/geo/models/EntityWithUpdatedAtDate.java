/*
 * Entities implement this so their last-update date can be read and set through one type.
 */
package ru.cyneza.geo.models;

import java.util.Date;

/**
 * An entity that records when it was last updated.
 */
public interface EntityWithUpdatedAtDate {

    Date getUpdatedAt();

    void setUpdatedAt(Date updatedAt);
}
