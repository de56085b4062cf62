/*
 * Walks the sibling chains of geo objects. findFirstGeoobject follows prevSibling to the head, and
 * findAllGeoobjects walks nextSibling from that head. findAllGeoobjectsIds loads the start through
 * a GeoobjectResolver and collects the chain's ids. Siblings pass through unproxy, and both walks
 * stop when an object comes round a second time.
 */
package ru.cyneza.geo.geom.services;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.proxy.HibernateProxy;

import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * Works on the chains of geo objects that share one geometry: each object links to its neighbours
 * by prevSibling and nextSibling, and the head of a chain has no prevSibling.
 */
public class GeometryService {

    /**
     * Shared stateless instance; the default constructor stays public, so other instances can
     * still be made.
     */
    private static final GeometryService INSTANCE = new GeometryService();

    public static GeometryService getInstance() {
        return INSTANCE;
    }

    /**
     * The head of the object's chain; the object itself when it has no prevSibling.
     */
    public GeoObject findFirstGeoobject(GeoObject geoObject) {
        Set<GeoObject> seen = new LinkedHashSet<GeoObject>();
        GeoObject first = geoObject;
        // The seen set ends a looped chain: if A and B are each other's prevSibling, starting at A
        // visits B and then A again, and A is returned. The starting object itself is not
        // unproxied.
        while (first.getPrevSibling() != null && seen.add(first)) {
            first = unproxy(first.getPrevSibling());
        }
        return first;
    }

    /**
     * A sibling is loaded lazily as a proxy of GeoObject; the object behind it is handed out, so
     * that callers can tell its type.
     */
    private static GeoObject unproxy(GeoObject geoObject) {
        if (geoObject instanceof HibernateProxy) {
            return (GeoObject) ((HibernateProxy) geoObject).getHibernateLazyInitializer().getImplementation();
        }
        return geoObject;
    }

    /**
     * Every object of the chain the object belongs to, from the head on, the object included.
     */
    public Collection<GeoObject> findAllGeoobjects(GeoObject geoObject) {
        List<GeoObject> result = new ArrayList<GeoObject>();
        Set<Long> ids = new LinkedHashSet<Long>();
        // unproxy passes null through, so a null nextSibling ends the walk at the tail.
        for (GeoObject current = findFirstGeoobject(geoObject); current != null; current = unproxy(current.getNextSibling())) {
            // An id seen twice means the chain loops, so the walk stops before the repeat.
            if (!ids.add(current.getId())) {
                break;
            }
            result.add(current);
        }
        return result;
    }

    /**
     * The ids of the chain of the object with the given id, or an empty set when the resolver
     * finds none. The set can be added to.
     */
    public Collection<Long> findAllGeoobjectsIds(GeoobjectResolver resolver, Long geoobjectId) {
        Set<Long> result = new LinkedHashSet<Long>();
        GeoObject geoObject = resolver.resolve(geoobjectId);
        if (geoObject != null) {
            for (GeoObject g : findAllGeoobjects(geoObject)) {
                result.add(g.getId());
            }
        }
        return result;
    }
}
