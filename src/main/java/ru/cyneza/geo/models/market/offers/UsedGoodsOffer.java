/*
 * Concrete offer for used goods, adding to Offer a title, free text, the deal kind, a rubric
 * suggestion and an end time. Its own columns sit in a separate table joined to the offer row by
 * id.
 */
package ru.cyneza.geo.models.market.offers;

import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

import ru.cyneza.geo.models.market.Offer;
import ru.cyneza.geo.models.market.OfferType;
import ru.cyneza.geo.models.market.RubricSuggestion;

/**
 * An offer of used goods, shown until endAt.
 */
@Entity
public class UsedGoodsOffer extends Offer {
    private static final long serialVersionUID = 1L;

    private String title;

    /**
     * Kept in a text column through Hibernate's TextType, so long descriptions are read back as
     * plain strings.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String text;

    @Enumerated(EnumType.STRING)
    private OfferType offerType;

    /**
     * Set to an empty suggestion at the start, so code can set the typed name and the real rubric
     * without a null check. OfferRubric.offers reaches realRubric through this field's name.
     */
    @Embedded
    private RubricSuggestion rubric = new RubricSuggestion();

    @Temporal(TemporalType.TIMESTAMP)
    private Date endAt;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public OfferType getOfferType() {
        return offerType;
    }

    public void setOfferType(OfferType offerType) {
        this.offerType = offerType;
    }

    public RubricSuggestion getRubric() {
        return rubric;
    }

    public void setRubric(RubricSuggestion rubric) {
        this.rubric = rubric;
    }

    public Date getEndAt() {
        return endAt;
    }

    public void setEndAt(Date endAt) {
        this.endAt = endAt;
    }
}
