/*
 * Adds to BriefEventInformation the movie's id, its genres as a single string, and the first and
 * last session dates. All these fields start null and have plain bean accessors.
 */
package ru.cyneza.geo.dao.internal.models;

import java.util.Date;

/**
 * Brief information of a movie in a branch: first and last session dates, comments, main image and genres.
 */
public class BriefInformationMovieEvent extends BriefEventInformation {
    private Date startAt;

    private Date endAt;

    /**
     * One String holds all genres; it is not a list.
     */
    private String genre;

    private Long movieId;

    public Date getStartAt() {
        return startAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    public Date getEndAt() {
        return endAt;
    }

    public void setEndAt(Date endAt) {
        this.endAt = endAt;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public Long getMovieId() {
        return movieId;
    }

    public void setMovieId(Long movieId) {
        this.movieId = movieId;
    }
}
