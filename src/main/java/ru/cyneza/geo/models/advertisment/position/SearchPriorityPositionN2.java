/*
 * Adds no fields; the entity type alone marks this level, and the rate is inherited.
 */
package ru.cyneza.geo.models.advertisment.position;

import javax.persistence.Entity;

/**
 * Search priority, second level.
 */
@Entity
public class SearchPriorityPositionN2 extends SearchPriorityPosition {
    private static final long serialVersionUID = 1L;
}
