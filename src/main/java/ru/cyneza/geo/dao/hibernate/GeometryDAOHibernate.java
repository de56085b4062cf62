/*
 * Decides whether a point falls inside a building's geometry with two native queries. The first
 * collects the ids of geometries held by the building primitives of the geo object's
 * infrastructure. The second counts how many of those geometries contain the point. A geo object
 * with no building geometries counts as a hit.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.math.BigInteger;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.GeometryDAO;
import ru.cyneza.geo.models.Geometry;

public class GeometryDAOHibernate extends DaoHibernate<Long, Geometry> implements GeometryDAO {

    @Override
    public boolean isHitInGeometryOfBuilding(Double x, Double y, Long geoObjectId) {
        List<Long> geometryIds = getGeometryIds(geoObjectId);
        return geometryIds.isEmpty() || isInBuildingGeometry(x, y, geometryIds);
    }

    private List<Long> getGeometryIds(Long geoObjectId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT gt.id FROM geoobject g ");
        query.append("JOIN buildingprimitive bp ");
        query.append("  on g.infrastructure_id = bp.infrastructure_id ");
        query.append("JOIN geometries gt ");
        query.append("  on gt.id = bp.geometry_id ");
        query.append(" WHERE g.id = :building");
        return getEntityManager().createNativeQuery(query.toString()).setParameter("building", geoObjectId)
                .getResultList();
    }

    /**
     * The ids are joined with commas into the IN list, and the point gets SRID 3395 to match the
     * stored geometries. count(*) is cast to BigInteger, and any count above zero means at least
     * one geometry contains the point.
     */
    private boolean isInBuildingGeometry(Double x, Double y, List<Long> geometryIds) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT count(*) FROM geometries gt");
        query.append(" WHERE gt.id in (");
        query.append(StringUtils.join(geometryIds, ","));
        query.append(")");
        query.append("  AND ST_Contains( gt.geometry,");
        query.append("	  ST_SetSRID(ST_Point(").append(x.toString()).append(",").append(y.toString()).append("    ), 3395)");
        query.append("  )");
        BigInteger count = (BigInteger) firstOrNull(getEntityManager().createNativeQuery(query.toString())
                .getResultList());
        return count.intValue() > 0;
    }

    public Class<Geometry> getPersitentClass() {
        return Geometry.class;
    }

}
