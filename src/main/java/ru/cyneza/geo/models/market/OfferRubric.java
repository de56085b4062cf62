/*
 * Entity for a rubric of the used goods market. Rubrics form a tree through parent, and each
 * rubric lists the offers filed under it.
 */
package ru.cyneza.geo.models.market;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import ru.cyneza.geo.models.market.offers.UsedGoodsOffer;

/**
 * A rubric of the used goods market; a custom rubric points at the real one it stands for.
 */
@Entity
public class OfferRubric extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * The tree link; a rubric with no parent has null here.
     */
    @ManyToOne
    private OfferRubric parent;

    /**
     * Inverse side of the realRubric link inside each UsedGoodsOffer's embedded rubric. The offer
     * side owns the column, so adding to this list alone does not change what is stored.
     */
    @OneToMany(mappedBy = "rubric.realRubric")
    private List<UsedGoodsOffer> offers = new ArrayList<UsedGoodsOffer>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OfferRubric getParent() {
        return parent;
    }

    public void setParent(OfferRubric parent) {
        this.parent = parent;
    }

    public List<UsedGoodsOffer> getOffers() {
        return offers;
    }

    public void setOffers(List<UsedGoodsOffer> offers) {
        this.offers = offers;
    }
}
