/*
 * Embeddable stored in the embedding offer's own table, so both values are columns of that offer
 * row.
 */
package ru.cyneza.geo.models.market;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

/**
 * The rubric a user typed for an offer (nameRubric) and the real rubric it was matched to, if any.
 */
@Embeddable
public class RubricSuggestion implements Serializable {
    /**
     * OfferRubric.offers maps back through the path rubric.realRubric, so renaming this field or
     * the embedding field breaks that mapping.
     */
    @ManyToOne
    private OfferRubric realRubric;

    private String nameRubric;

    private static final long serialVersionUID = 1L;

    public OfferRubric getRealRubric() {
        return realRubric;
    }

    public void setRealRubric(OfferRubric realRubric) {
        this.realRubric = realRubric;
    }

    public String getNameRubric() {
        return nameRubric;
    }

    public void setNameRubric(String nameRubric) {
        this.nameRubric = nameRubric;
    }
}
