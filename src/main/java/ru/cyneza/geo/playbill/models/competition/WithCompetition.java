package ru.cyneza.geo.playbill.models.competition;

/**
 * Marks places that can hold competitions.
 */
public interface WithCompetition {
}
