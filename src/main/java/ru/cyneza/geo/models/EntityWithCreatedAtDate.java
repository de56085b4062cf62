/*
 * Entities implement this so their creation date can be read and set through one type.
 */
package ru.cyneza.geo.models;

import java.util.Date;

/**
 * An entity that records when it was created.
 */
public interface EntityWithCreatedAtDate {

    Date getCreatedAt();

    void setCreatedAt(Date createdAt);
}
