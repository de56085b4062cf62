/*
 * Entity for an uploaded photo that is both votable and viewable. Votes live in PhotoVote rows,
 * which own the link back through their subject field. The rating and the views count are plain
 * columns kept here, and nothing in this class recalculates them from votes or views. getVoteClass
 * and getUserViewClass tell generic vote and view code which subclass rows to create for a photo.
 */
package ru.cyneza.geo.models.social;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import ru.cyneza.geo.models.EntityWithCreatedAtDate;
import ru.cyneza.geo.models.ImageInFS;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.geoobject.GeoObject;
import ru.cyneza.geo.models.listeners.CreatedAtEntityListener;
import ru.cyneza.geo.models.social2.Votable;
import ru.cyneza.geo.models.social2.Vote;

/**
 * A photo users uploaded, taken at (x, y) in SRID 3395 and possibly tied to a geo object; only
 * accepted photos are shown on the object.
 */
@Entity
@EntityListeners(CreatedAtEntityListener.class)
public class Photo extends EntityBeanSeq implements EntityWithCreatedAtDate, Votable<Long>, Viewable<Long> {
    private static final long serialVersionUID = 1L;

    private String name;

    @ManyToOne
    private GeoObject geoObject;

    @ManyToOne
    private ImageInFS image;

    @ManyToOne
    private User user;

    /**
     * Boxed so that a photo may have no position; x and y are both null until set.
     */
    private Double x;

    private Double y;

    /**
     * Defaults to false, so a new photo starts unaccepted until setAccepted(true) is called.
     */
    private boolean accepted;

    /**
     * Defaults to 0; nothing in this class reads it.
     */
    private int orderRate;

    /** Sum of the values of the votes (VoteCalculationService). */
    private int rating;

    /** Views counted by the views service; null in rows written before it counted them. */
    private Long viewsCount;

    /**
     * Inverse side of PhotoVote.subject: adding a vote to this list alone stores nothing, because
     * the PhotoVote's subject must be set. The list starts empty and non-null for a new photo.
     */
    @OneToMany(mappedBy = "subject", targetEntity = PhotoVote.class)
    private List<Vote> votes = new ArrayList<Vote>();

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GeoObject getGeoObject() {
        return geoObject;
    }

    public void setGeoObject(GeoObject geoObject) {
        this.geoObject = geoObject;
    }

    public ImageInFS getImage() {
        return image;
    }

    public void setImage(ImageInFS image) {
        this.image = image;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public int getOrderRate() {
        return orderRate;
    }

    public void setOrderRate(int orderRate) {
        this.orderRate = orderRate;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Returns the live list, so a caller adding to it changes this entity's in-memory state
     * directly.
     */
    public Collection<Vote> getVotes() {
        return votes;
    }

    public Class<? extends Vote> getVoteClass() {
        return PhotoVote.class;
    }

    /**
     * Fixed to Photo.class rather than getClass(), so a proxy or subclass instance still reports
     * Photo.
     */
    public Class<?> getRealClass() {
        return Photo.class;
    }

    public Class<PhotoView> getUserViewClass() {
        return PhotoView.class;
    }

    public long getViewsCount() {
        // Maps a null column from older rows to 0, so a row with no stored count reports 0 views.
        return viewsCount == null ? 0 : viewsCount;
    }

    public void setViewsCount(long viewsCount) {
        // Takes a primitive, so once a count is set this setter can never return the column to
        // null.
        this.viewsCount = viewsCount;
    }
}
