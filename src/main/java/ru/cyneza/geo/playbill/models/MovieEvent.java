/*
 * A movie on the cinema playbill, stored in its own table and joined to the event table through
 * Event's JOINED inheritance. It adds descriptive text, cast, release data, running time and two
 * photo references. It uses its name as its string representation.
 */
package ru.cyneza.geo.playbill.models;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * A movie of the cinema playbill; its sessions are kept in movieshedule.
 */
@Entity
public class MovieEvent extends Event {
    private static final long serialVersionUID = 1L;

    private String name;

    private String englishName;

    /**
     * Lob with Hibernate's TextType, stored as a text column rather than a length-limited string.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String description;

    /**
     * Actors, country and director are free-text strings, not links to other entities.
     */
    private String actors;

    private String country;

    private String director;

    /**
     * Minutes.
     */
    private Integer duration;

    /**
     * DATE mapping keeps only the calendar day; any time of day is dropped when stored.
     */
    @Temporal(TemporalType.DATE)
    private Date releaseDate;

    /**
     * Kept apart from releaseDate, and nothing here keeps the two in step, so either may be set
     * without the other.
     */
    private Integer releaseYear;

    /**
     * mainImage and soonImage are nullable EventPhoto references; nothing here requires them to be
     * among the images list.
     */
    @ManyToOne
    private EventPhoto mainImage;

    @ManyToOne
    private EventPhoto soonImage;

    /**
     * Returns the name as is, so a movie without a name gives null.
     */
    public String getStringRepresentation() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public EventPhoto getMainImage() {
        return mainImage;
    }

    public void setMainImage(EventPhoto mainImage) {
        this.mainImage = mainImage;
    }

    public EventPhoto getSoonImage() {
        return soonImage;
    }

    public void setSoonImage(EventPhoto soonImage) {
        this.soonImage = soonImage;
    }
}
