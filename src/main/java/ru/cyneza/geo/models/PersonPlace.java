/*
 * Entity holding one named place of a Person as free text.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * A place a person names on the profile (home town, school, work...).
 */
@Entity
public class PersonPlace extends EntityBeanSeq {
    private static final long serialVersionUID = 1L;

    /**
     * Many-to-one, so a person can have any number of place rows; the name is text, not a link to
     * a geo object.
     */
    @ManyToOne
    private Person person;

    private String name;

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
