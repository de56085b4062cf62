/*
 * Entity pairing a name with a long value.
 */
package ru.cyneza.geo.models;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * A named counter.
 */
@Entity
public class Sequence extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Primitive long, 0 when never set; the class does no incrementing and the value changes only
     * through setValue.
     */
    private long value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
