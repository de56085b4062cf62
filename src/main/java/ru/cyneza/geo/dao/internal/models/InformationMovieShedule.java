/*
 * Groups one movie's sessions in one cinema by hall. It holds the cinema and movie ids, the cinema
 * name, a start and end date, and a list of hall entries that grows through setHallToList.
 */
package ru.cyneza.geo.dao.internal.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sessions of one movie in one cinema, hall by hall.
 */
public class InformationMovieShedule {
    private Long cinemaId;

    private String cinemaName;

    private Long movieId;

    private Date startAt;

    private Date endAt;

    /**
     * The list starts empty, so setHallToList works on a new object. After setHalls, the given
     * list itself is used and appended to. setHalls(null) makes later setHallToList calls throw
     * NullPointerException.
     */
    private List<FilmSessionsInHall> halls = new ArrayList<FilmSessionsInHall>();

    /**
     * Appends a hall to the list.
     */
    public void setHallToList(FilmSessionsInHall hall) {
        halls.add(hall);
    }

    public Long getCinemaId() {
        return cinemaId;
    }

    public void setCinemaId(Long cinemaId) {
        this.cinemaId = cinemaId;
    }

    public String getCinemaName() {
        return cinemaName;
    }

    public void setCinemaName(String cinemaName) {
        this.cinemaName = cinemaName;
    }

    public Long getMovieId() {
        return movieId;
    }

    public void setMovieId(Long movieId) {
        this.movieId = movieId;
    }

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

    /**
     * Returns the live list, not a copy.
     */
    public List<FilmSessionsInHall> getHalls() {
        return halls;
    }

    public void setHalls(List<FilmSessionsInHall> halls) {
        this.halls = halls;
    }
}
