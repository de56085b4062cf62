/*
 * Entity with no fields of its own: only its identity matters. Primitive's infrastructure_id
 * column points at it.
 */
package ru.cyneza.geo.models.geoobject.building;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;

/**
 * The piece of infrastructure that geo objects and the map primitives drawing them share: both
 * point to it through infrastructure_id.
 */
@Entity
public class Infrastructure extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;
}
