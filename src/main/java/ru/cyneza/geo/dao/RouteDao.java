/*
 * Data access for Route, adding lookup by name within one Route subclass.
 */
package ru.cyneza.geo.dao;

import ru.cyneza.geo.models.geoobject.route.Route;

public interface RouteDao extends Dao<Route> {

    Route findByName(Class<? extends Route> clazz, String name);
}
