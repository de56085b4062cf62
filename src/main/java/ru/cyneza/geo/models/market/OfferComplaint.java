/*
 * Entity for one complaint about an offer: the offer it targets, the user who wrote it, its text
 * and when it was made. CreatedAtEntityListener fills createdAt on the first insert, so callers
 * need not set it.
 */
package ru.cyneza.geo.models.market;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.EntityWithCreatedAtDate;
import ru.cyneza.geo.models.User;
import ru.cyneza.geo.models.listeners.CreatedAtEntityListener;

/**
 * A complaint a user made about an offer.
 */
@Entity
@EntityListeners(CreatedAtEntityListener.class)
public class OfferComplaint extends EntityBeanSeq implements EntityWithCreatedAtDate {
    private static final long serialVersionUID = 1L;

    /**
     * optional = false makes the offer required, so a complaint cannot be saved without one; the
     * user link below has no such rule and may be null.
     */
    @ManyToOne(optional = false)
    private Offer offer;

    @ManyToOne
    private User user;

    /**
     * Stored in a text column through Hibernate's TextType, not as a varchar or a binary LOB.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    /**
     * A date set before saving is kept; otherwise the listener stamps the insert time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdAt;

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
