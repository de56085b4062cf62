/*
 * Entity attaching a list of Card entities to an organization through a many-to-many join table.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

/**
 * The payment cards an organization accepts.
 */
@Entity
public class OrganizationCards extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Organization organization;

    /**
     * Starts as an empty list, so getCards on a new object never returns null; many-to-many lets
     * one Card be shared by many organizations.
     */
    @ManyToMany
    private List<Card> cards = new ArrayList<Card>();

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public List<Card> getCards() {
        return cards;
    }

    /**
     * Replaces the whole list; passing null makes getCards return null afterwards.
     */
    public void setCards(List<Card> cards) {
        this.cards = cards;
    }
}
