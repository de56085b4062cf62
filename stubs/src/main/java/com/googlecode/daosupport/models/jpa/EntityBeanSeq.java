// Stand-in for the daosupport library (com.googlecode.daosupport), which no registry serves:
// the mapped base of entities whose Long id comes from a database sequence.
package com.googlecode.daosupport.models.jpa;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import com.googlecode.daosupport.models.EntityBean;

@MappedSuperclass
public abstract class EntityBeanSeq implements EntityBean<Long> {

    private static final long serialVersionUID = 1L;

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
