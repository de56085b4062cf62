/*
 * Adds no state or behaviour to Route; it carries only the @Entity annotation and a serial id.
 */
package ru.cyneza.geo.models.geoobject.route;

import javax.persistence.Entity;

/**
 * A route kind for the tests: the given model has none. It lies in the scanned entity package,
 * so the test persistence unit maps it.
 */
@Entity
public class TestBusRoute extends Route {

    private static final long serialVersionUID = 1L;
}
