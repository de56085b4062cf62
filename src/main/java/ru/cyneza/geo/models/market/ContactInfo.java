package ru.cyneza.geo.models.market;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Whom to contact about an offer.
 */
@Embeddable
public class ContactInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Name of the contact person. */
    private String person;

    public String getPerson() {
        return person;
    }

    public void setPerson(String person) {
        this.person = person;
    }
}
