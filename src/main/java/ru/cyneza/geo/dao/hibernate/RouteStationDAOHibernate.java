/*
 * Finds route stations whose geometry intersects a rectangular envelope, by writing the envelope
 * as a polygon into native PostGIS SQL.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;
import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

import ru.cyneza.geo.dao.RouteStationDAO;
import ru.cyneza.geo.models.routing2.RouteStation;

public class RouteStationDAOHibernate extends DaoHibernate<Long, RouteStation> implements RouteStationDAO {

    @Override
    public List<RouteStation> findInEnvelope(Envelope envelope) {
        StringBuilder sql = new StringBuilder("SELECT g.* ");
        sql.append(" FROM geoobject g");
        sql.append("  JOIN routes_routestationprimitive rr ON g.infrastructure_id = rr.infrastructure_id");
        sql.append("  JOIN geometries geom ON geom.id = rr.geometry_id");
        // The ring starts and ends at the max corner; for an envelope with x 10 to 20 and y 5 to 8
        // it reads POLYGON ((20.0 8.0, 10.0 8.0, 10.0 5.0, 20.0 5.0, 20.0 8.0)). The text is read
        // with SRID 3395, so the envelope coordinates must be given in that system.
        sql.append(" WHERE ST_Intersects(ST_GeomFromText('POLYGON (");
        sql.append("     (" + envelope.getMaxX() + " " + envelope.getMaxY() + ", ");
        sql.append("      " + envelope.getMinX() + " " + envelope.getMaxY() + ", ");
        sql.append("      " + envelope.getMinX() + " " + envelope.getMinY() + ", ");
        sql.append("      " + envelope.getMaxX() + " " + envelope.getMinY() + ", ");
        sql.append("      " + envelope.getMaxX() + " " + envelope.getMaxY() + "))', 3395), geom.geometry)");

        // The selected geoobject rows are mapped to RouteStation entities.
        return getEntityManager().createNativeQuery(sql.toString(), RouteStation.class).getResultList();
    }

    public Class<RouteStation> getPersitentClass() {
        return RouteStation.class;
    }

}
