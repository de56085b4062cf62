/*
 * Read-only entity mapped onto the table named GeoObject, exposing only name, type and town
 * without telling subclasses apart. @Immutable makes Hibernate ignore changes to loaded rows, and
 * the class has no setters, so it serves only for reading.
 */
package ru.cyneza.geo.models.geoobject;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Immutable;

/**
 * A read-only view of every geoobject row whatever its kind, for searches across all kinds by
 * name, type and town.
 */
@Entity
@Immutable
@Table(name = "GeoObject")
public class GeoObjectAllType extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    private String name;

    @ManyToOne
    private GeoobjectType geoobjectType;

    /**
     * Lazy, like the town links of District and Street, so it is loaded only when first read.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private Town town;

    public String getName() {
        return name;
    }

    public GeoobjectType getGeoobjectType() {
        return geoobjectType;
    }

    public Town getTown() {
        return town;
    }

    /**
     * Lists of these show as plain names. The result is null when the row has no name.
     */
    @Override
    public String toString() {
        return name;
    }
}
