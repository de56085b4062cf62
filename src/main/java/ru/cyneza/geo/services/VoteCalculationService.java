package ru.cyneza.geo.services;

import ru.cyneza.geo.models.social2.Votable;

/**
 * Recounts the rating of a voted entity.
 */
public interface VoteCalculationService {

    /** Stores and returns the sum of the subject's vote values. */
    int calculateRating(Votable<?> subject);
}
