/*
 * Spatial searches over cache_geometry_location in two steps: native SQL picks geoobject ids whose
 * geometry intersects a buffered point or a rectangle and whose dtype matches the kind, ranked by
 * ORDER_QUERY_PART and paged there, and findByIdGeometries then loads the GeometryLocationV1
 * entities for those ids with HQL. Count methods reuse the same WHERE fragments without ordering
 * or paging. The private fragment builders return text starting at FROM, and the circle fragment
 * leaves the radius as :round, which each caller binds.
 */
package ru.cyneza.geo.dao.hibernate;

import com.googlecode.daosupport.dao.hibernate.DaoHibernate;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;

import ru.cyneza.geo.dao.GeometryLocationDAO;
import ru.cyneza.geo.models.GeoObjectKind;
import ru.cyneza.geo.models.GeometryLocationV1;
import ru.cyneza.geo.models.geoobject.GeoObject;

/**
 * Spatial filters run natively against cache_geometry_location. The matching GeometryLocationV1
 * entities are then loaded through HQL.
 */
public class GeometryLocationDaoHibernate extends DaoHibernate<Long, GeometryLocationV1> implements GeometryLocationDAO {
    /**
     * Ranks RouteStation first and Town last, with unknown dtypes after Town. cgl.id breaks ties
     * so that offset and limit page consistently.
     */
    private static String ORDER_QUERY_PART;

    static {
        // Built once at class load, with leading and trailing spaces so it can be appended
        // straight after a WHERE fragment that ends in a parenthesis.
        StringBuilder orderQuery = new StringBuilder();
        orderQuery.append(" order by case cgl.dtype ");
        orderQuery.append(" when 'RouteStation' then 0 ");
        orderQuery.append(" when 'Building' then 1 ");
        orderQuery.append(" when 'Street' then 2 ");
        orderQuery.append(" when 'Area' then 3 ");
        orderQuery.append(" when 'District' then 4 ");
        orderQuery.append(" when 'Town' then 5 else 6 end, cgl.id ");
        ORDER_QUERY_PART = orderQuery.toString();
    }

    @Override
    public List<GeometryLocationV1> findInCircle(float x, float y, int round, int kind, int offset, int limit) {
        // A zero radius returns an empty list without querying.
        if (round == 0) {
            return new ArrayList<GeometryLocationV1>();
        }
        StringBuilder query = new StringBuilder();
        query.append("SELECT cgl.geoobjectid AS geoobjectid  ");
        query.append(queryInCircle(kind, x, y));
        query.append(" ");
        query.append(ORDER_QUERY_PART);

        // Paging is applied here, to the ranked id list, so offset and limit select ids and not
        // entities.
        Query hQuery = getSession().createSQLQuery(query.toString())
                .setParameter("round", round).
                        setFirstResult(offset).
                        setMaxResults(limit);
        // These ids are geoobject ids and are paged in dtype-rank order. The entities returned
        // afterwards come back ordered by gl.id.
        List<Long> list = hQuery.list();

        // Offset 0 and limit list.size() because paging has already been applied to the ids.
        return findByIdGeometries(list, 0, list.size());
    }

    @Override
    public int countInCirlcle(float x, float y, int round, int kind) {
        // A zero radius counts as no matches, consistent with findInCircle.
        if (round == 0) {
            return 0;
        }

        StringBuilder query = new StringBuilder();
        // count(cgl) counts the joined rows, so a geoobject matched by several rows in the circle
        // is counted once per row.
        query.append("select count(cgl) ");
        query.append(queryInCircle(kind, x, y));
        // The native count is read as a Number so its concrete numeric type does not matter here.
        return ((Number) firstOrNull(getSession().createSQLQuery(query.toString())
                .setParameter("round", round).list())).intValue();
    }

    /**
     * Fragment starting at FROM. Any query using it must bind :round.
     */
    private String queryInCircle(int kind, double x, double y) {
        StringBuilder query = new StringBuilder();
        query.append(" FROM cache_geometry_location cgl ");
        query.append(" INNER JOIN g_all_geometries gag ON gag.id = cgl.geometryid ");
        query.append(" WHERE ");
        query.append(" ST_INtersects( gag.location,");
        // Floats from the public methods are widened to double before they reach this text, so
        // 0.1f is written as 0.10000000149011612 rather than 0.1.
        query.append(" ST_Buffer(ST_GeomFromText('POINT(" + x + " " + y + ")',3395), :round)");
        query.append(" )");
        query.append(" and cgl.dtype in (");
        query.append(GeoObjectKind.toClassesName(kind));
        query.append(")");
        return query.toString();
    }

    public Class<GeometryLocationV1> getPersitentClass() {
        return GeometryLocationV1.class;
    }


    @Override
    public List<GeometryLocationV1> findByIdGeometries(List<Long> ids, int offset, int limit) {
        // An empty id list returns early, since an empty IN list would not form a valid query; the
        // returned list is immutable.
        if (null == ids || ids.isEmpty()) {
            return Collections.emptyList();
        }

        StringBuilder query = new StringBuilder();
        query.append("select gl ");
        query.append(queryGeoobjectId(ids));
        // Ordering by gl.id replaces the dtype rank used when the ids were chosen, so the callers
        // that page ids get their entities back in id order.
        query.append(" order by gl.id ");
        return getEntityManager().createQuery(query.toString()).setFirstResult(offset).setMaxResults(limit).getResultList();
    }

    @Override
    public int countByIdGeometries(List<Long> ids) {
        // Same guard as findByIdGeometries: no ids means zero without a query.
        if (null == ids || ids.isEmpty()) {
            return 0;
        }

        StringBuilder query = new StringBuilder();
        query.append("select count(gl.id) ");
        query.append(queryGeoobjectId(ids));
        // An HQL count comes back as Long, hence the cast before narrowing to int.
        return ((Long) getEntityManager().createQuery(query.toString()).getSingleResult()).intValue();
    }

    /**
     * Example: ids [7, 12, 40] give "in (7,12,40)". Ids are matched against gl.geoObject.id, so
     * these are geoobject ids, not geometry ids.
     */
    private String queryGeoobjectId(List<Long> ids) {
        // Ids are joined into the IN list as text. "fetch all properties" makes Hibernate load
        // lazy properties eagerly.
        return String.format(" from GeometryLocationV1 gl fetch all properties " +
                " where gl.geoObject.id in (%s)", StringUtils.join(ids, ","));
    }

    @Override
    public List<GeometryLocationV1> findByRectangle(float xLeftDown, float yleftdown, float xRightUp, float yRightUp,
                                                    int kind, int offset, int limit) {
        // Same two-step pattern as findInCircle: ranked and paged geoobject ids first, then
        // entities for exactly those ids.
        List<Long> idsGeometryLocation = getEntityManager().
                createNativeQuery("SELECT cgl.geoobjectid " + queryRectangle(xLeftDown, yleftdown, xRightUp, yRightUp, kind) + ORDER_QUERY_PART).setFirstResult(offset).setMaxResults(limit).getResultList();
        return findByIdGeometries(idsGeometryLocation, 0, idsGeometryLocation.size());
    }

    @Override
    public int countInRectangle(float xLeftDown, float yLeftDown, float xRightUp, float yRightUp, int kind) {
        // The native count is cast to BigInteger, which is the type PostgreSQL's bigint count maps
        // to through the JDBC driver.
        Object result = getEntityManager().
                createNativeQuery("SELECT count(cgl) " +
                        queryRectangle(xLeftDown, yLeftDown, xRightUp, yRightUp, kind)).getSingleResult();
        return ((BigInteger) result).intValue();
    }

    /**
     * Filters the cache by the WKT rectangle and by kind on cgl.dtype. Corners are lower-left and
     * upper-right in SRID 3395.
     */
    private String queryRectangle(float xLeftDown, float yLeftDown, float xRightUp, float yRightUp, int kind) {
        // The ring lists five vertices, the last repeating the first, so corners (0,0) and (10,5)
        // give (0.0 0.0, 10.0 0.0, 10.0 5.0, 0.0 5.0, 0.0 0.0).
        StringBuilder query = new StringBuilder();
        query.append(" FROM cache_geometry_location cgl ");
        query.append(" INNER JOIN g_all_geometries gag ON gag.id = cgl.geometryid ");
        query.append(" WHERE ");
        query.append(" ST_INtersects(gag.location,");
        query.append(" 	ST_GeomFromText('POLYGON (");
        query.append("		(" + xLeftDown + " " + yLeftDown + ", ");
        query.append("		 " + xRightUp + " " + yLeftDown + ", ");
        query.append("	      " + xRightUp + " " + yRightUp + ", ");
        query.append("	     " + xLeftDown + " " + yRightUp + ", ");
        query.append("		 " + xLeftDown + " " + yLeftDown + "))', 3395))");
        query.append(" and cgl.dtype in (");
        query.append(GeoObjectKind.toClassesName(kind));
        query.append(")");
        return query.toString();
    }

    @Override
    public GeometryLocationV1 findByGeoobject(GeoObject geoObject) {
        // Compares the whole entity, so the bound GeoObject is matched by its identifier; only the
        // first match is returned.
        StringBuilder query = new StringBuilder();
        query.append("select gl from GeometryLocationV1 gl fetch all properties ");
        query.append("where gl.geoObject = :geoobject");

        return (GeometryLocationV1) firstOrNull(getEntityManager().createQuery(query.toString())
                .setParameter("geoobject", geoObject).getResultList());
    }

    @Override
    public List<GeometryLocationV1> findByGeoobjectIds(List<Long> geoobjectIds) {
        // Unlike findByIdGeometries, an empty or null input returns a new mutable ArrayList.
        if (null == geoobjectIds || geoobjectIds.isEmpty()) {
            return new ArrayList<GeometryLocationV1>();
        }
        StringBuilder query = new StringBuilder();
        query.append("select gl from GeometryLocationV1 gl fetch all properties ");
        // %s is filled with the comma-joined ids, so [3, 5] becomes "in (3,5)" against the entity
        // reference gl.geoObject.
        query.append("where gl.geoObject in (%s)");
        return getEntityManager().createQuery(String.format(query.toString(), StringUtils.join(geoobjectIds, ","))).getResultList();
    }

    /**
     * Unlike findInCircle, a zero radius is not short-circuited and is sent to the database as
     * :round = 0.
     */
    @Override
    public GeometryLocationV1 findClosestLocation(float x, float y, int round, int kind) {
        // The nearest object in the circle comes first; cgl.id breaks ties.
        List<Long> list = getSession().createSQLQuery("SELECT cgl.geoobjectid " + queryInCircle(kind, x, y)
                + " order by ST_Distance(gag.location, ST_SetSRID(ST_MakePoint(:x, :y), 3395)), cgl.id")
                .setParameter("round", round).setParameter("x", (double) x).setParameter("y", (double) y)
                .setMaxResults(1).list();
        // With no id found in the circle the list is empty, and findByIdGeometries returns an
        // empty list without querying.
        return (GeometryLocationV1) firstOrNull(findByIdGeometries(list, 0, 1));
    }

}
