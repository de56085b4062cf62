/*
 * A mapped superclass that gives the profile entities a Long primary key, which JPA fills from a
 * database sequence.
 */
package ru.cyneza.profile.models;

import com.googlecode.daosupport.models.EntityBean;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Base of the profile entities: a Long id the database assigns.
 */
@MappedSuperclass
public abstract class EntityBeanLocal implements EntityBean<Long> {
    private static final long serialVersionUID = 1L;

    /**
     * Null until the entity is persisted, when JPA sets it from the sequence.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
