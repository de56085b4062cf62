/*
 * Mapped superclass for events held at a place. Its name, description and main image columns go
 * into each concrete subclass's table, below Event's JOINED inheritance. Subclasses must map and
 * implement the place and the start date themselves.
 */
package ru.cyneza.geo.playbill.models;

import java.util.Date;

import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.Type;

/**
 * An event held at a place: its name, description and main image; subclasses map the place and
 * the start date.
 */
@MappedSuperclass
public abstract class PlaceEvent extends Event {
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Text type, so the description is not held to a string column length.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String description;

    @ManyToOne
    private EventPhoto mainImage;

    /**
     * Abstract, so each subclass picks its own column for the start date.
     */
    public abstract Date getStartAt();

    public abstract void setStartAt(Date startAt);

    public abstract Place getPlace();

    public abstract void setPlace(Place place);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public EventPhoto getMainImage() {
        return mainImage;
    }

    public void setMainImage(EventPhoto mainImage) {
        this.mainImage = mainImage;
    }
}
