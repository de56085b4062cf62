/*
 * Adds no fields; the entity type alone marks this level, and the rate is inherited.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * Search priority, fourth level.
 */
@Entity
public class SearchPriorityPositionN4 extends SearchPriorityPosition {
    private static final long serialVersionUID = 1L;
}
