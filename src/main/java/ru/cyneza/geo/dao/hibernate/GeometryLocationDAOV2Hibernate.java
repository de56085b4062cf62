/*
 * Loads GeometryLocationV2 records by geo object id. The single-id lookup wraps its id in a
 * one-element list and reuses the list query, so both share the same JPQL.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ru.cyneza.geo.dao.GeometryLocationDAOV2;
import ru.cyneza.geo.models.GeometryLocationV2;

public class GeometryLocationDAOV2Hibernate extends DaoHibernate<Long, GeometryLocationV2> implements GeometryLocationDAOV2 {

    public Class<GeometryLocationV2> getPersitentClass() {
        return GeometryLocationV2.class;
    }

    @Override
    public List<GeometryLocationV2> findByGeoobjectIds(List<Long> ids) {
        // A null or empty list returns a new empty list before any query runs, so the comma-joined
        // IN clause is never empty.
        if (null == ids || ids.isEmpty()) {
            return new ArrayList<GeometryLocationV2>();
        }
        StringBuilder sql = new StringBuilder();
        sql.append("FROM GeometryLocationV2 WHERE geoObject.id in (%s)");
        // The %s placeholder receives the ids joined with commas, e.g. [3, 7] gives "in (3,7)".
        return getEntityManager().createQuery(String.format(sql.toString(), StringUtils.join(ids, ","))).getResultList();
    }

    @Override
    public GeometryLocationV2 findByGeoobjectId(long geoobjectId) {
        List<Long> geoobjectIds = new ArrayList<Long>(1);
        geoobjectIds.add(geoobjectId);
        // Returns whatever firstOrNull takes from the list query for this single id.
        return (GeometryLocationV2) firstOrNull(findByGeoobjectIds(geoobjectIds));
    }

}
