/*
 * Abstract JPA base of the map primitives, holding the links every kind shares: a geometry id, the
 * infrastructure it draws, the primitive type and a height. With TABLE_PER_CLASS each concrete
 * subclass repeats these columns in its own table. Ids must therefore be unique across all those
 * tables for a query on Primitive to tell rows apart.
 */
package ru.cyneza.geo.models.infrastructure.primitive;

import com.googlecode.daosupport.models.jpa.EntityBeanSeq;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import ru.cyneza.geo.models.geoobject.building.Infrastructure;

/**
 * A drawn piece of infrastructure: it points to its geometry (a row of the geometries table) and
 * to the infrastructure it draws. Each kind of primitive has its own table (buildingprimitive,
 * roadprimitive, ...), and a query on Primitive reads all of them.
 */
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class Primitive extends EntityBeanSeq {

    private static final long serialVersionUID = 1L;

    /**
     * A bare id rather than a relation. Nothing checks that the geometry row exists, and loading a
     * primitive never loads its geometry.
     */
    @Column(name = "geometry_id")
    private Long geometryId;

    /**
     * Many primitives may point at one infrastructure row, which is how several drawings belong to
     * one object.
     */
    @ManyToOne
    @JoinColumn(name = "infrastructure_id")
    private Infrastructure infrastructure;

    @ManyToOne
    @JoinColumn(name = "type_id")
    private PrimitiveType type;

    /**
     * Boxed, so a primitive may have no height.
     */
    private Double height;

    public Long getGeometryId() {
        return geometryId;
    }

    public void setGeometryId(Long geometryId) {
        this.geometryId = geometryId;
    }

    public Infrastructure getInfrastructure() {
        return infrastructure;
    }

    public void setInfrastructure(Infrastructure infrastructure) {
        this.infrastructure = infrastructure;
    }

    public PrimitiveType getType() {
        return type;
    }

    public void setType(PrimitiveType type) {
        this.type = type;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }
}
