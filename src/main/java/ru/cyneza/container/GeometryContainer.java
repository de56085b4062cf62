/*
 * Contract of a geometry set: the whole set, the geometries meeting an envelope, and attribute
 * lookup by geometry id.
 */
package ru.cyneza.container;

import com.vividsolutions.jts.geom.Envelope;

import java.util.Collection;
import java.util.List;

import ru.cyneza.geo.geom.Geometry;

/**
 * A set of map geometries, e.g. the content of one layer.
 */
public interface GeometryContainer {

    /**
     * Every geometry the container holds; an implementation may have to load them all first.
     */
    Collection<Geometry<?>> getGeometries();

    /**
     * The geometries whose envelope intersects the given one, in a new list the caller may change.
     */
    List<Geometry<?>> query(Envelope envelope);

    /**
     * The value of an attribute of the object the geometry with this id draws, or null.
     */
    Object getAttributeValue(long geometryId, String attribute);
}
