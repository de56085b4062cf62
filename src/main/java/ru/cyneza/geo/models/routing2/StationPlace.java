/*
 * Entity holding only the name of a stop place, with toString returning that name so a place
 * prints as its label.
 */
package ru.cyneza.geo.models.routing2;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * Остановка: a named stop place where route stations of several transport types meet.
 */
@Entity
public class StationPlace extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns null while the name is unset.
        return name;
    }
}
