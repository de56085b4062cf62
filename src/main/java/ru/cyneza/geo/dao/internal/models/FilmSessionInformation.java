/*
 * Carries one session row in flat form: the cinema and hall by both id and name, the movie id, the
 * session time and a 3D flag. Each row repeats its cinema and hall, so any grouping of sessions by
 * cinema or hall has to be done from a list of rows.
 */
package ru.cyneza.geo.dao.internal.models;

import java.util.Date;

/**
 * One session row: a time in a hall of a cinema.
 */
public class FilmSessionInformation {
    /**
     * startAtInCinema and endAtInCinema are a date pair tied to the cinema. They are kept apart
     * from time, which is the session itself.
     */
    private Date startAtInCinema;

    private Date endAtInCinema;

    private String cinemaName;

    private Long cinemaId;

    private Long hallId;

    private String hallName;

    private Date time;

    private Long movieId;

    /**
     * This is a primitive, so it is false until set3D is called. is3D() and set3D() are its only
     * accessors.
     */
    private boolean is3D;

    public boolean is3D() {
        return is3D;
    }

    public void set3D(boolean is3D) {
        this.is3D = is3D;
    }

    public Date getStartAtInCinema() {
        return startAtInCinema;
    }

    public void setStartAtInCinema(Date startAtInCinema) {
        this.startAtInCinema = startAtInCinema;
    }

    public Date getEndAtInCinema() {
        return endAtInCinema;
    }

    public void setEndAtInCinema(Date endAtInCinema) {
        this.endAtInCinema = endAtInCinema;
    }

    public String getCinemaName() {
        return cinemaName;
    }

    public void setCinemaName(String cinemaName) {
        this.cinemaName = cinemaName;
    }

    public Long getCinemaId() {
        return cinemaId;
    }

    public void setCinemaId(Long cinemaId) {
        this.cinemaId = cinemaId;
    }

    public Long getHallId() {
        return hallId;
    }

    public void setHallId(Long hallId) {
        this.hallId = hallId;
    }

    public String getHallName() {
        return hallName;
    }

    public void setHallName(String hallName) {
        this.hallName = hallName;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Long getMovieId() {
        return movieId;
    }

    public void setMovieId(Long movieId) {
        this.movieId = movieId;
    }
}
