/*
 * Holds what a movie page shows: names, description, credits, country, duration, release data,
 * genre, the number of comments, and the ids of its images and trailer. Every field is set through
 * its setter and starts null, except commentCount, which starts at 0. The accessors neither copy
 * nor check values.
 */
package ru.cyneza.geo.dao.internal.models;

import java.util.Date;
import java.util.Set;

/**
 * Detailed information of a movie for its page.
 */
public class InformationMovieEvent {
    private Long id;

    /**
     * This is a primitive long, so an unset count reads as 0 rather than null. It has the same
     * type that ThemeCommentsDaoHibernate's comment counts return.
     */
    private long commentCount;

    /**
     * trailer, mainImage and soonImageId are Long ids, not loaded objects. Each stays null until
     * its setter is called.
     */
    private Long trailer;

    /**
     * The set is null until setFilmShots is called. getFilmShots returns the same set, so changes
     * a caller makes to it change this object.
     */
    private Set<Long> filmShots;

    private String genre;

    private String description;

    private String name;

    private Long mainImage;

    private String actors;

    private String country;

    private String director;

    /**
     * This is Integer rather than int, so a missing duration stays null.
     */
    private Integer duration;

    private String englishName;

    /**
     * releaseDate and releaseYear are separate fields, and nothing here keeps them in agreement.
     */
    private Date releaseDate;

    private Integer releaseYear;

    private Long soonImageId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public Long getTrailer() {
        return trailer;
    }

    public void setTrailer(Long trailer) {
        this.trailer = trailer;
    }

    public Set<Long> getFilmShots() {
        return filmShots;
    }

    public void setFilmShots(Set<Long> filmShots) {
        this.filmShots = filmShots;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getMainImage() {
        return mainImage;
    }

    public void setMainImage(Long mainImage) {
        this.mainImage = mainImage;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public Integer getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(Integer releaseYear) {
        this.releaseYear = releaseYear;
    }

    public Long getSoonImageId() {
        return soonImageId;
    }

    public void setSoonImageId(Long soonImageId) {
        this.soonImageId = soonImageId;
    }
}
