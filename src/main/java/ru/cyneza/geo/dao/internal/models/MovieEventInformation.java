/*
 * Pairs a MovieEvent entity with its BriefInformationMovieEvent as the movie kind of
 * EventInformation. Both fields are null until set, and nothing checks that the brief's movieId
 * matches the event.
 */
package ru.cyneza.geo.dao.internal.models;

import ru.cyneza.geo.playbill.models.MovieEvent;

/**
 * A movie with its brief information in a branch.
 */
public class MovieEventInformation extends EventInformation {
    private MovieEvent movieEvent;

    private BriefInformationMovieEvent briefInformationMovieEvent;

    public MovieEvent getMovieEvent() {
        return movieEvent;
    }

    public void setMovieEvent(MovieEvent movieEvent) {
        this.movieEvent = movieEvent;
    }

    public BriefInformationMovieEvent getBriefInformationMovieEvent() {
        return briefInformationMovieEvent;
    }

    public void setBriefInformationMovieEvent(BriefInformationMovieEvent briefInformationMovieEvent) {
        this.briefInformationMovieEvent = briefInformationMovieEvent;
    }
}
